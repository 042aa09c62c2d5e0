/*
 * Opens the schedule and Cool Best 20 tabs of the main activity and checks what they list. openTab
 * builds the activity with storage granted and keeps its controller so the activity can be
 * recreated. It then moves the pager and idles the main looper before looking up the fragment's
 * view. The schedule test steps through the week with the next and previous buttons, checking the
 * day heading, the show names and which button is hidden at each end. It then recreates the
 * activity and checks that the schedule starts on the first page again.
 */
package com.belvarex.android.coolfm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAndCoolBest20Test {

    /**
     * Set by openTab so the schedule test can recreate the same activity.
     */
    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() {
        TestSupport.resetParse();
    }

    private View openTab(int position, Class<? extends Fragment> type) {
        TestSupport.grantStorage();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = mController.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        // Idling lets the pager attach the chosen page's fragment before TestSupport.fragment
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.fragment(activity, type).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertDay(View schedule, String day, String... shows) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day, text(schedule, R.id.day));
        // The show list is the day frame's first child. Each row is built through the adapter, so
        // shows not laid out on screen are counted and checked too.
        ListView list = (ListView) ((ViewGroup) schedule.findViewById(R.id.day_frame)).getChildAt(0);
        assertEquals(shows.length, list.getCount());
        for (int i = 0; i < shows.length; i++) {
            assertEquals(shows[i], text(list.getAdapter().getView(i, null, list), R.id.name));
        }
    }

    private static void awaitSchedule(final View schedule) throws Exception {
        TestSupport.idleUntil("the schedule", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The schedule counts as loaded once its main layout is visible.
                return schedule.findViewById(R.id.main).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void scheduleWalksTheWeek() throws Exception {
        View schedule = openTab(1, ScheduleFragment.class);
        awaitSchedule(schedule);
        View prev = schedule.findViewById(R.id.prev);
        View next = schedule.findViewById(R.id.next);

        // Monday to Thursday share one page, so the week has four pages and prev is hidden on the
        // first.
        assertDay(schedule, "Monday - Thursday", "Cool Breakfast", "Midday Mix", "Drive Time", "Late Night Grooves");
        assertEquals(View.INVISIBLE, prev.getVisibility());
        next.performClick();
        assertDay(schedule, "Friday", "Friday Wake Up", "Weekend Warm Up", "Club Night");
        next.performClick();
        assertDay(schedule, "Saturday", "Saturday Brunch", "Cool Best 20 Countdown", "Party Mix");
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertDay(schedule, "Sunday", "Sunday Chill", "Classic Hits", "Sunday Unplugged");
        // Sunday is the fourth and last page, so next is hidden there.
        assertEquals(View.INVISIBLE, next.getVisibility());

        prev.performClick();
        assertDay(schedule, "Saturday", "Saturday Brunch", "Cool Best 20 Countdown", "Party Mix");
        // Two more steps back from Saturday pass Friday and land on the first page.
        prev.performClick();
        prev.performClick();
        assertDay(schedule, "Monday - Thursday", "Cool Breakfast", "Midday Mix", "Drive Time", "Late Night Grooves");
        assertEquals(View.INVISIBLE, prev.getVisibility());

        // Moves to Friday before recreating, so the check after it shows that the current day is
        // not kept across recreation.
        next.performClick();
        schedule = TestSupport.fragment(mController.recreate().get(), ScheduleFragment.class).getView();
        awaitSchedule(schedule);
        assertDay(schedule, "Monday - Thursday", "Cool Breakfast", "Midday Mix", "Drive Time", "Late Night Grooves");
    }

    @Test
    public void coolBest20ListsTwentySongsWithTheThirdFavourite() {
        View coolBest20 = openTab(2, CoolBest20Fragment.class);
        RecyclerView songs = (RecyclerView) coolBest20.findViewById(R.id.cool_best_20_recycler_view);
        // All twenty songs are in the adapter, but only the first four are read as child views,
        // the rows that are laid out.
        assertEquals(20, songs.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View song = songs.getChildAt(i);
            assertEquals((i + 1) + ".", text(song, R.id.cool_best_20_song_serial_number));
            assertEquals("Song Title " + (i + 1), text(song, R.id.cool_best_20_song_title));
            // Only the third song, at index 2, has its favourite toggle checked.
            assertEquals(i == 2, ((ToggleButton) song.findViewById(R.id.cool_best_20_song_favourite)).isChecked());
        }
    }
}
