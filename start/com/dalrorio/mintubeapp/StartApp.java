/*
 * Takes the app from screen to screen and writes a PNG of each. Native graphics mode makes
 * View.draw paint real pixels into the bitmaps. The order is: charts, then a search for "love"
 * shown on tab 1, the queue tab, the library, the other-apps page and the sleep-timer dialog. It
 * waits for data before saving a page that shows some.
 */
package com.dalrorio.mintubeapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import popular.tube.chi.song.player.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: opens the app in Robolectric with the server stand-in, goes through
 * its screens and saves each to target/screens/. An example run, not a test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        save("1-charts");
        ((EditText) MainActivity.searchPage.findViewById(R.id.editSearch)).setText("love");
        MainActivity.searchPage.findViewById(R.id.searchButton).performClick();
        // Search results are shown on the second tab, so it is selected once the search is sent.
        MainActivity.tabLayout.getTabAt(1).select();
        // The shot is taken only after all 50 results are in.
        waitFor(() -> OnlineBrowserFragment.searchResults.size() == 50);
        save("2-search");
        MainActivity.tabLayout.getTabAt(2).select();
        save("3-queue");
        shadowOf(activity).clickMenuItem(2);
        save("4-library");
        shadowOf(activity).clickMenuItem(3);
        waitFor(() -> MainActivity.recommendText.length() > 0);
        save("5-other-apps");
        shadowOf(activity).clickMenuItem(4);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog draws in its own window, so its own decor view is saved, not the activity's.
        save("6-sleep-timer", ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private void save(String name) throws Exception {
        save(name, activity.getWindow().getDecorView());
    }

    private void save(String name, View root) throws Exception {
        waitFor(() -> true);
        // Sized from the view's current layout; a view with no width or height yet makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is not checked; a folder that already exists is fine, and a failure shows
        // when the file is opened.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screens/" + name + ".png");
    }
}
