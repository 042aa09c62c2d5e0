/*
 * Tests the YouTube tab: listing the channel's videos, playing one on tap, filling the list after
 * the activity is gone, and retry after an unknown channel. openYoutubeTab opens page 5 and keeps
 * the controller, the activity, the list and the retry button in fields for the helpers.
 * assertVideosListed waits until the adapter holds as many items as VIDEOS. It then compares each
 * title in order and requires the retry button to be gone.
 */
package com.belvarex.android.coolfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

    /**
     * Each entry is a video id and its title, in the order the list shows them.
     */
    private static final String[][] VIDEOS = {{"cfmVideo003", "Cool Best 20 countdown, December"},
            {"cfmVideo002", "Morning show live session"}, {"cfmVideo001", "Cool FM studio tour"}};

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private RecyclerView mList;
    private View mRetry;

    @After
    public void tearDown() {
        TestSupport.resetParse();
    }

    private void openYoutubeTab() {
        TestSupport.grantStorage();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        ((ViewPager) mActivity.findViewById(R.id.pager)).setCurrentItem(5);
        View youtube = TestSupport.fragment(mActivity, YoutubeFragment.class).getView();
        mList = (RecyclerView) youtube.findViewById(R.id.recycler_view);
        mRetry = youtube.findViewById(R.id.retry_button);
    }

    private void assertVideosListed() throws Exception {
        TestSupport.idleUntil("the videos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mList.getAdapter().getItemCount() == VIDEOS.length;
            }
        });
        for (int i = 0; i < VIDEOS.length; i++) {
            assertEquals(VIDEOS[i][1], ((TextView) item(i).findViewById(R.id.show_title)).getText().toString());
        }
        assertEquals(View.GONE, mRetry.getVisibility());
    }

    private View item(int position) {
        // Scrolls first so a view holder exists for the position; findViewHolderForAdapterPosition
        // returns null for one that is not laid out.
        mList.scrollToPosition(position);
        shadowOf(mActivity.getMainLooper()).idle();
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheChannelsVideosAndATapPlaysTheVideo() throws Exception {
        openYoutubeTab();
        assertVideosListed();

        item(1).performClick();

        Intent player = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // The tapped video's id must appear in the data URI of the view intent.
        assertTrue(player.getDataString(), player.getDataString().contains(VIDEOS[1][0]));
    }

    @Test
    public void videosThatArriveAfterTheScreenIsLeftStillFillItsList() throws Exception {
        // Stopping the web server process holds its answer back while the activity is paused,
        // stopped and destroyed. CONT is sent in finally so the server is always resumed.
        TestSupport.signalWeb("STOP");
        try {
            openYoutubeTab();
            mController.pause().stop().destroy();
        } finally {
            TestSupport.signalWeb("CONT");
        }
        // The list kept from the destroyed activity must still fill up once the delayed answer
        // arrives.
        TestSupport.idleUntil("the videos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mList.getAdapter().getItemCount() == VIDEOS.length;
            }
        });
    }

    @Test
    public void anUnknownChannelShowsRetryAndRetryLoadsAgain() throws Exception {
        File data = new File(TestSupport.webData(), "youtube.json");
        byte[] json = Files.readAllBytes(data.toPath());
        try {
            // Swaps the channel id in the data so the app's channel is unknown, which must bring
            // up the retry button.
            Files.write(data.toPath(), new String(json, "UTF-8")
                    .replace("UCcoolfmStationChannel01", "UCanotherChannel0000001").getBytes("UTF-8"));
            openYoutubeTab();
            TestSupport.idleUntil("the retry button", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mRetry.getVisibility() == View.VISIBLE;
                }
            });
        } finally {
            // The data file is restored before retry is clicked, so the retry loads the real three
            // videos.
            Files.write(data.toPath(), json);
        }
        // The failed load leaves the list empty and shows a toast starting with "Could not
        // download videos".
        assertEquals(0, mList.getAdapter().getItemCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not download videos"));

        mRetry.performClick();
        assertVideosListed();
    }
}
