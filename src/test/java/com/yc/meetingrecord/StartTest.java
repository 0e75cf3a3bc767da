/*
 * Starts MainActivity as the launcher would and prints the text of every visible TextView. It
 * checks the three tab labels and that the fragments tagged tab0 to tab2 are the three tab
 * fragments, with the first one shown. It then draws the window into a PNG. NATIVE graphics mode
 * makes draw render real pixels, which the saved picture needs.
 */
package com.yc.meetingrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yc.meetingrecord.ui.MainActivity;
import com.yc.meetingrecord.ui.fragment.MeFragment;
import com.yc.meetingrecord.ui.fragment.OneFragment;
import com.yc.meetingrecord.ui.fragment.TwoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, and the README's start command: builds the launcher activity from the real manifest,
 * prints what the screen shows and writes it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsThreeTabs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder();
        collect(root, screen);
        System.out.println("== main screen ==\n" + screen);

        assertEquals("记录", ((TextView) activity.findViewById(R.id.tv_main_one)).getText().toString());
        assertEquals("工具", ((TextView) activity.findViewById(R.id.tv_main_two)).getText().toString());
        assertEquals("我的", ((TextView) activity.findViewById(R.id.tv_main_me)).getText().toString());
        // The tabs live in the framework fragment manager and are looked up by the tag each was
        // added with.
        assertTrue(activity.getFragmentManager().findFragmentByTag("tab0") instanceof OneFragment);
        assertTrue(activity.getFragmentManager().findFragmentByTag("tab1") instanceof TwoFragment);
        assertTrue(activity.getFragmentManager().findFragmentByTag("tab2") instanceof MeFragment);
        assertTrue(activity.getFragmentManager().findFragmentByTag("tab0").isVisible());

        // Width and height come from the layout that setup ran; a zero size would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory is relative to the working directory and must already exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks depth first in view order. isShown also checks every ancestor, so a hidden tab's whole
     * subtree is skipped at its root, and empty texts are left out.
     */
    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
