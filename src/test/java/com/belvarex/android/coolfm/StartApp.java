/*
 * Renders the launcher screen with native graphics and saves it as a PNG. It waits until the news
 * list has a child, then idles two more seconds so images can arrive. It then draws the decor view
 * into an ARGB bitmap of the same size and writes it at quality 100. Nothing is asserted.
 */
package com.belvarex.android.coolfm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Starts the app's launcher in Robolectric (the host) and writes its screen to target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView news = (RecyclerView) activity.findViewById(R.id.news_recycler_view);
        TestSupport.idleUntil("the news", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return news.getChildCount() > 0;
            }
        });
        // The condition turns true only after two seconds of wall time, so idleUntil keeps running
        // the looper that long, well inside its 15-second limit.
        final long imagesLoaded = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil("the images", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > imagesLoaded;
            }
        });

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
