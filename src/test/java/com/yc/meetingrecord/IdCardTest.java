package com.yc.meetingrecord;

import static android.Manifest.permission.*;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yc.basis.entity.User;
import com.yc.basis.utils.*;
import com.yc.meetingrecord.ui.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

/** Job 13: ID card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardTest {
    Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() { Glide.tearDown(); }

    @Test
    public void bothSidesSavedToAlbumAndShared() throws Exception {
        FileProviderCache.clear();
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        User u = new User();
        u.vipId = "1";
        u.time = System.currentTimeMillis() + 86400000L;
        SPUtils.saveUser(u);
        SPUtils.saveToken("t");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_two).performClick();
        main.findViewById(R.id.tv_one_sfz).performClick();
        Card1Activity card = start(Card1Activity.class);
        // front: camera
        Intent cam = pick(card, R.id.ll_card1_front, R.id.tv_camera_xj);
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(File10Util.getBasePath("photo"), out.getLastPathSegment()), Color.RED);
        shadowOf(card).receiveResult(cam, RESULT_OK, null);
        // back: album
        File back = png(new File(app.getCacheDir(), "b.png"), Color.BLUE);
        shadowOf(card).receiveResult(pick(card, R.id.ll_card1_back, R.id.tv_camera_xc), RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(List.of(back.getPath()))));
        card.findViewById(R.id.tv_card1_next).performClick();

        CardSaveOldActivity save = start(CardSaveOldActivity.class);
        ImageView f = save.findViewById(R.id.iv_card_ok_front), b = save.findViewById(R.id.iv_card_ok_back);
        for (long end = System.currentTimeMillis() + 10000; !(shows(f, Color.RED) && shows(b, Color.BLUE)); Thread.sleep(20)) {
            assertTrue("images load", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        save.findViewById(R.id.tv_title_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing() && card.isFinishing());
        ShadowContentResolver.InsertStatement row = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        String path = row.getContentValues().getAsString(MediaStore.Images.Media.DATA);
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        Bitmap bm = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(save.findViewById(R.id.ll_card_ok).getWidth(), bm.getWidth());
        assertColor(Color.RED, bm.getPixel(f.getLeft() + f.getWidth() / 2, f.getTop() + f.getHeight() / 2));
        assertColor(Color.BLUE, bm.getPixel(b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2));

        start(Share1Activity.class).findViewById(R.id.tv_share).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new File(path).getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    private static Intent pick(Activity a, int side, int choice) {
        a.findViewById(side).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private <T extends Activity> T start(Class<T> c) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static File png(File file, int color) throws IOException {
        Bitmap bm = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (OutputStream o = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return file;
    }

    private static boolean shows(ImageView v, int color) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap bm = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2) == color;
    }

    private static void assertColor(int want, int got) {
        assertTrue(Math.abs(Color.red(want) - Color.red(got) + Color.blue(got) - Color.blue(want)) + Color.green(got) < 80);
    }
}
