/*
 * Runs the ID-card flow end to end: from the tools tab, the front photo comes from the camera and
 * the back photo from the album, CardSaveOldActivity shows both and saves one JPEG to the album,
 * and Share1Activity shares it. Screens are chained by taking each started intent with start() and
 * building the activity from it, so the order of starts matters. Native graphics mode gives
 * bitmaps real pixels, which the colour checks depend on.
 */
package com.yc.meetingrecord;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yc.basis.utils.File10Util;
import com.yc.meetingrecord.ui.Card1Activity;
import com.yc.meetingrecord.ui.CardSaveOldActivity;
import com.yc.meetingrecord.ui.MainActivity;
import com.yc.meetingrecord.ui.Share1Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** ID-card photos: front and back into one picture, saved to the album and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardTest {
    Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void bothSidesSavedToAlbumAndShared() throws Exception {
        // Clears FileProvider roots cached by an earlier test, because the camera output URI is
        // built from this test's dirs.
        FileProviderCache.clear();
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Logged in as VIP, so no free-use prompt gets in the way.
        TestUser.login(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_two).performClick();
        main.findViewById(R.id.tv_one_sfz).performClick();
        Card1Activity card = start(Card1Activity.class);
        // Before any photo is chosen, the front image view already shows a drawable.
        assertNotNull(card.<ImageView>findViewById(R.id.iv_card1_front).getDrawable());
        // front: camera
        Intent cam = pick(card, R.id.ll_card1_front, R.id.tv_camera_xj);
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a red PNG where the camera would save it: the photo base dir plus the file name
        // from the output URI.
        png(new File(File10Util.getBasePath("photo"), out.getLastPathSegment()), Color.RED);
        // Null data: the activity reads the photo from its own output path.
        shadowOf(card).receiveResult(cam, RESULT_OK, null);
        // back: album
        File back = png(new File(app.getCacheDir(), "b.png"), Color.BLUE);
        // The album result carries the chosen paths in a "data" string list.
        shadowOf(card).receiveResult(pick(card, R.id.ll_card1_back, R.id.tv_camera_xc), RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(List.of(back.getPath()))));
        card.findViewById(R.id.tv_card1_next).performClick();

        CardSaveOldActivity save = start(CardSaveOldActivity.class);
        ImageView f = save.findViewById(R.id.iv_card_ok_front);
        ImageView b = save.findViewById(R.id.iv_card_ok_back);
        // The images load asynchronously, so the test polls until each view's centre pixel has its
        // colour.
        Wait.until(() -> shows(f, Color.RED) && shows(b, Color.BLUE));
        save.findViewById(R.id.tv_title_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing());
        // Saving finishes both the save screen and the card screen.
        assertTrue(card.isFinishing());
        // The first insert into the image MediaStore table records the saved file's path in its
        // DATA column.
        ShadowContentResolver.InsertStatement row = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        String path = row.getContentValues().getAsString(MediaStore.Images.Media.DATA);
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // JPEG files begin with the bytes FF D8.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        Bitmap bm = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The saved image is as wide as ll_card_ok, so the image views' coordinates are used
        // directly as pixel positions.
        assertEquals(save.findViewById(R.id.ll_card_ok).getWidth(), bm.getWidth());
        // Samples the centre of each image view's bounds in the saved picture.
        assertColor(Color.RED, bm.getPixel(f.getLeft() + f.getWidth() / 2, f.getTop() + f.getHeight() / 2));
        assertColor(Color.BLUE, bm.getPixel(b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2));

        start(Share1Activity.class).findViewById(R.id.tv_share).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream URI ends in the saved file's name.
        assertEquals(new File(path).getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    private static Intent pick(Activity a, int side, int choice) {
        a.findViewById(side).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Clicks a side, then a choice in the dialog that opens, and returns the intent started
        // for result.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private <T extends Activity> T start(Class<T> c) {
        // Takes the next activity started anywhere in the app and checks its class before building
        // it.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static File png(File file, int color) throws IOException {
        // A 200×120 bitmap filled with one colour, so its centre pixel shows which side it is.
        Bitmap bm = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (OutputStream o = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return file;
    }

    private static boolean shows(ImageView v, int color) {
        // Returns false until the loaded drawable is a bitmap, which keeps the poll going.
        if (!(v.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bm = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2) == color;
    }

    private static void assertColor(int want, int got) {
        // Allows for JPEG error: for want red (255,0,0) and got (250,2,3), the red and blue
        // differences 5 and 3 sum to 8, plus green 2 gives 10, under 80.
        assertTrue(Math.abs(Color.red(want) - Color.red(got) + Color.blue(got) - Color.blue(want)) + Color.green(got) < 80);
    }
}
