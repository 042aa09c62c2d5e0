/*
 * Tests the Twitter tab: tweets load only once the tab is shown, pull to refresh adds a new tweet,
 * and a failing refresh keeps the old list and shows a toast, including after the fragment's view
 * is made again. Each test opens the tab through openTwitterTab, which sets mFragment for the
 * helpers. pullToRefresh edits twitter.json in the web data folder, fires the refresh listener
 * directly, waits until refreshing stops and always restores the file.
 */
package com.belvarex.android.coolfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    private TwitterFragment mFragment;

    @After
    public void tearDown() {
        TestSupport.resetParse();
    }

    private void openTwitterTab() throws Exception {
        TestSupport.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mFragment = TestSupport.fragment(activity, TwitterFragment.class);
        // The list has no adapter before the tab is selected, so loading waits until the tab is
        // visible.
        assertNull(mFragment.getListAdapter());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        TestSupport.idleUntil("the tweets", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mFragment.getListAdapter() != null && mFragment.getListAdapter().getCount() == 3;
            }
        });
        assertRow(0, "Tonight at 8: the Cool Best 20 countdown.");
        assertRow(2, "Our new studio is ready, come and visit.");
    }

    private void assertRow(int position, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads child views, so the position must be laid out after idling.
        View row = mFragment.getListView().getChildAt(position);
        assertEquals(text, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Cool FM @coolfm", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    private void pullToRefresh(String from, String to) throws Exception {
        File data = new File(TestSupport.webData(), "twitter.json");
        byte[] json = Files.readAllBytes(data.toPath());
        try {
            Files.write(data.toPath(), new String(json, "UTF-8").replace(from, to).getBytes("UTF-8"));
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) mFragment.getView().findViewById(R.id.swipe_refresh);
            // Reads the private mListener field and calls onRefresh on it, firing the same
            // callback a pull gesture does without simulating touch.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            TestSupport.idleUntil("the refresh", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !swipe.isRefreshing();
                }
            });
        } finally {
            Files.write(data.toPath(), json);
        }
    }

    @Test
    public void listsTheTweetsWhenVisibleAndPullToRefreshShowsANewOne() throws Exception {
        openTwitterTab();

        // Puts a new tweet at the front of the tweets array, so the count goes from 3 to 4 and the
        // new tweet is row 0.
        pullToRefresh("\"tweets\": [", "\"tweets\": [{\"id\": 5004, \"created_at\": \"Thu Dec 10 09:00:00 +0000 2026\", "
                + "\"text\": \"New on air: the evening mix.\"},");
        assertEquals(4, mFragment.getListAdapter().getCount());
        assertRow(0, "New on air: the evening mix.");
    }

    @Test
    public void aFailingRefreshShowsItsToast() throws Exception {
        openTwitterTab();

        // With the screen name changed the refresh fails, as the toast shows, and the three loaded
        // tweets must stay.
        pullToRefresh("\"screen_name\": \"coolfm\"", "\"screen_name\": \"coolfm_moved\"");
        assertEquals("Twitter refresh failed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, mFragment.getListAdapter().getCount());
    }

    @Test
    public void pullToRefreshWorksOnTheViewMadeAgain() throws Exception {
        openTwitterTab();
        // Detaching and attaching destroy and rebuild the fragment's view, so the refresh listener
        // must be set again on the new SwipeRefreshLayout that pullToRefresh looks up.
        mFragment.getFragmentManager().beginTransaction().detach(mFragment).commitNow();
        mFragment.getFragmentManager().beginTransaction().attach(mFragment).commitNow();

        pullToRefresh("\"screen_name\": \"coolfm\"", "\"screen_name\": \"coolfm_moved\"");
        assertEquals("Twitter refresh failed", ShadowToast.getTextOfLatestToast());
    }
}
