/*
 * Launches the main activity under Robolectric with storage permission granted, then checks its
 * tab strip and options menu. Each tab title is compared in order. Selecting a tab must move the
 * view pager to the same index, and the test goes back to tab 0 after each one so every jump
 * starts from the first tab. The games and contact menu items must start the matching activities,
 * and the contact intent must carry a serialized station. tearDown resets Parse so the next test's
 * application sets it up again with no user.
 */
package com.belvarex.android.coolfm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.belvarex.android.coolfm.model.Station;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        TestSupport.resetParse();
    }

    @Test
    public void launcherShowsTheSixTabsAndItsMenuOpensGamesAndContact() throws Exception {
        TestSupport.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        String[] titles = {"News", "Schedule", "Cool Best 20", "Twitter", "Instagram", "YouTube"};
        assertEquals(titles.length, tabs.getTabCount());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // Each tab opens when picked straight from the first one.
            tabs.getTabAt(i).select();
            // Idling runs what the tab selection posted to the main looper, so the pager's current
            // item is only read after it has changed.
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            tabs.getTabAt(0).select();
        }

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_games);
        assertEquals(GamesDispatchActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.action_contact);
        Intent contact = shadow.getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("Cool FM", ((Station) contact.getSerializableExtra("station")).getName());
    }
}
