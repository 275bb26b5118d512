/*
 * Runs the whole app against blog files served locally, printing results instead of asserting
 * them. It starts the blog server, launches MainActivity, waits until tabs 1 and 2 both have rows,
 * prints each row as date, top title and title, and renders the window to a PNG. The server is
 * stopped in finally, so its port is released even if the wait times out or drawing fails.
 */
package com.drarivex.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: MainActivity under Robolectric, reading the blogs of -Dblogs=FOLDER
 * (default stubs/sample-blogs) through the blog stand-in; prints tabs 1 and 2 and writes
 * target/app-window.png. Surefire's default patterns leave this class out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = AppDriver.serveBlogs(new File(System.getProperty("blogs", "stubs/sample-blogs")));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits up to 60000 ms, since both tabs are filled from the served feeds.
            AppDriver.waitFor(() -> !AppDriver.rows(AppDriver.section(activity, 1)).isEmpty()
                    && !AppDriver.rows(AppDriver.section(activity, 2)).isEmpty(), 60000);
            for (int section = 1; section <= 2; section++) {
                System.out.println("== tab " + section + ": " + activity.getString(section == 1 ? R.string.tab_text_1 : R.string.tab_text_2));
                for (RssItem item : AppDriver.rows(AppDriver.section(activity, section))) {
                    System.out.println(item.getDisplayDate() + "  " + item.getTopTitle() + "  " + item.getTitle());
                }
            }
            View window = activity.getWindow().getDecorView();
            // The bitmap takes the size of the decor view after setup has laid it out. Drawing
            // yields real pixels because of GraphicsMode NATIVE on the class.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/app-window.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window: " + png.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }
}
