/*
 * Tests the news tab of the main activity: the feed grid, opening an item's details, recovery from
 * a missing feed and from having no network, the storage permission flow, and the latch checks of
 * ImageDownloader. Some tests rewrite files in the data folder the test web server reads on each
 * request. They restore the original bytes in a finally block so later tests see the unchanged
 * feed. Loading is asynchronous, so the helpers at the end poll through TestSupport.idleUntil,
 * which idles the main looper until a view condition holds or 15 seconds pass.
 */
package com.belvarex.android.coolfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarex.android.coolfm.utils.ImageDownloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Image fetched by the downloader test, which expects the decoded bitmap to be 48 pixels wide.
     */
    private static final String IMAGE = "https://www.radio-station.example/images/news1.png";

    @After
    public void tearDown() {
        TestSupport.resetParse();
    }

    @Test
    public void gridShowsTheFeedAndAnItemOpensItsDetails() throws Exception {
        TestSupport.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The five feed items are laid out as a row of three followed by a row of two, which the
        // view ids below reflect.
        RecyclerView grid = awaitRows(newsView(activity), 2);
        View triple = grid.getChildAt(0);
        View pair = grid.getChildAt(1);
        assertShown("Summer concert in the park", triple, R.id.triple_items_text_view_1);
        assertShown("New morning show host", triple, R.id.triple_items_text_view_2);
        assertShown("Win tickets for the festival", triple, R.id.triple_items_text_view_3);
        assertShown("Cool Best 20 goes live", pair, R.id.double_items_text_view_1);
        assertShown("Studio open day", pair, R.id.double_items_text_view_2);
        // Waits for the third image of the first row to become a bitmap, then requires that the
        // second image view still holds no BitmapDrawable.
        awaitBitmap(triple.findViewById(R.id.triple_items_image_view_3));
        assertFalse(((ImageView) triple.findViewById(R.id.triple_items_image_view_2)).getDrawable()
                instanceof BitmapDrawable);

        // Robolectric records started activities instead of launching them, so the recorded intent
        // is used to build the details screen directly.
        pair.findViewById(R.id.double_items_relative_layout_2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        View details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        assertShown("Studio open day", details, R.id.title);
        assertShown("Sat, 05 Dec 2026 08:00:00 +0000", details, R.id.date);
        assertShown("Visit the studio and see how the shows are made.", details, R.id.description);
        awaitBitmap(details.findViewById(R.id.image));
    }

    @Test
    public void retryAfterAFailedFeedLoadsIt() throws Exception {
        TestSupport.grantStorage();
        // With the feed file deleted the server answers 404, and the app reports it both in a
        // toast and by showing the retry button.
        File feed = new File(TestSupport.webData(), "station/rss.xml");
        byte[] original = Files.readAllBytes(feed.toPath());
        Files.delete(feed.toPath());
        try {
            View news = newsView(Robolectric.buildActivity(MainActivity.class).setup().get());
            awaitShown(news.findViewById(R.id.retry_button));
            assertTrue(ShadowToast.showedToast("News could not be loaded: HTTP 404"));

            String xml = new String(original, "UTF-8");
            // Cuts the feed at its last item and closes the channel and rss elements so the XML
            // stays well formed. Four items are left: a row of three, then "Cool Best 20 goes
            // live" alone in the second row, shown through the single-item view.
            xml = xml.substring(0, xml.lastIndexOf("<item>")) + "</channel></rss>";
            Files.write(feed.toPath(), xml.getBytes("UTF-8"));
            news.findViewById(R.id.retry_button).performClick();
            assertShown("Cool Best 20 goes live", awaitRows(news, 2).getChildAt(1), R.id.single_item_text_view);
        } finally {
            // Restores the full feed even when an assertion fails, so later tests still load all
            // five items.
            Files.write(feed.toPath(), original);
        }
    }

    @Test
    public void withoutNetworkRetryAndToastShow() throws Exception {
        TestSupport.grantStorage();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be put back; setting null makes the app see no
        // active connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View news = newsView(Robolectric.buildActivity(MainActivity.class).setup().get());
        awaitShown(news.findViewById(R.id.retry_button));
        assertTrue(ShadowToast.showedToast("No network connection"));

        // Once the network is back, retry alone must load both rows.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        news.findViewById(R.id.retry_button).performClick();
        awaitRows(news, 2);
    }

    @Test
    public void storagePermissionAskedDeniedThenGranted() throws Exception {
        // Storage is not granted here, so the activity asks for it at start with request code 0,
        // and the permit panel stays hidden until an answer arrives.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        View news = newsView(activity);
        View permit = news.findViewById(R.id.permitRelativeLayout);
        assertEquals(View.GONE, permit.getVisibility());

        // A denial must show the permit panel and hide the content layout.
        answerPermissions(activity, request.requestedPermissions, PackageManager.PERMISSION_DENIED);
        awaitShown(permit);
        assertEquals(View.GONE, news.findViewById(R.id.contentRelativeLayout).getVisibility());

        // The permit button must issue a new request. grantStorage makes later permission checks
        // pass, while answerPermissions delivers the granted result to the activity.
        news.findViewById(R.id.permit).performClick();
        PermissionsRequest again = shadow.getLastRequestedPermission();
        assertNotSame(request, again);
        TestSupport.grantStorage();
        answerPermissions(activity, again.requestedPermissions, PackageManager.PERMISSION_GRANTED);
        awaitRows(news, 2);
        assertEquals(View.GONE, permit.getVisibility());
    }

    @Test
    public void imageDownloaderDeliversAndChecksItsLatch() throws Exception {
        // The latch starts at 1 and is counted down when the download finishes, so await returning
        // true within 10 seconds means the bitmap is ready.
        ImageDownloader downloader = new ImageDownloader(IMAGE);
        CountDownLatch latch = new CountDownLatch(1);
        downloader.setLatch(latch);
        downloader.startDownload();
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(48, downloader.getImageBitmap().getWidth());

        // startDownload must refuse both a null latch and a latch of count 2 with an
        // UnsupportedOperationException whose message starts with CountDownLatch; reaching fail
        // means one was accepted.
        for (CountDownLatch bad : new CountDownLatch[]{null, new CountDownLatch(2)}) {
            ImageDownloader refused = new ImageDownloader(IMAGE);
            refused.setLatch(bad);
            try {
                refused.startDownload();
                fail("preCheck accepted " + bad);
            } catch (UnsupportedOperationException expected) {
                assertTrue(expected.getMessage().startsWith("CountDownLatch"));
            }
        }
    }

    /** Answers as the system does, through the activity's result dispatch. */
    private static void answerPermissions(Activity activity, String[] permissions, int result) {
        // The results array has two entries with the same answer, one for each permission when the
        // request names two.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result});
        // Calls the activity's hidden dispatchActivityResult with the prefix the framework uses
        // for permission requests and request code 0. The answer therefore reaches the activity's
        // permission callback as a real one would.
        ReflectionHelpers.callInstanceMethod(activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "answer"));
    }

    /**
     * Looks up the news fragment among the activity's fragments; if it is not added yet, fragment
     * returns null and getView throws.
     */
    private static View newsView(MainActivity activity) {
        return TestSupport.fragment(activity, NewsFragment.class).getView();
    }

    /**
     * Returns the grid once it is shown and has exactly the given number of row children; any
     * other count keeps it waiting until the timeout.
     */
    private static RecyclerView awaitRows(View news, final int rows) throws Exception {
        final RecyclerView grid = (RecyclerView) news.findViewById(R.id.news_recycler_view);
        TestSupport.idleUntil("news rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.isShown() && grid.getChildCount() == rows;
            }
        });
        return grid;
    }

    private static void awaitShown(final View view) throws Exception {
        TestSupport.idleUntil("a view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isShown();
            }
        });
    }

    private static void awaitBitmap(final View image) throws Exception {
        TestSupport.idleUntil("an image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) image).getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    /**
     * Checks visibility as well as text, so a hidden view with the right text still fails.
     */
    private static void assertShown(String text, View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        assertTrue(view.isShown());
        assertEquals(text, view.getText().toString());
    }
}
