/*
 * Main screen with a toolbar menu and six tabs, titled from TAB_TITLES, in a ViewPager linked to a
 * TabLayout. On Android M and later it asks for external storage access at start, and it forwards
 * the permission answer to every attached fragment. It also receives share and video callbacks
 * from its fragments; a video opens as a YouTube watch URL, while a share is only logged.
 */
package com.belvarex.android.coolfm;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.belvarex.android.coolfm.model.Station;
import com.belvarex.android.coolfm.utils.Utils;

public class MainActivity extends AppCompatActivity implements ScheduleFragment.OnShareListener,
        YoutubeFragment.OnVideoClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * This request code is package-visible, so other classes in the package can match the
     * forwarded result against it.
     */
    static final int REQUEST_READ_WRITE_EXTERNAL_STORAGE = 0;

    /**
     * The tab order here must match the cases in MainPagerAdapter.getItem. getCount and
     * getPageTitle index this array as well, so its length sets the number of tabs.
     */
    private static final int[] TAB_TITLES = {R.string.tab_news, R.string.tab_schedule,
            R.string.tab_cool_best_20, R.string.tab_twitter, R.string.tab_instagram, R.string.tab_youtube};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        initToolbar();
        initViews();

        // Runtime permissions exist only from API 23 (M); on older versions they are granted at
        // install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Utils.hasReadAndWriteExternalStoragePermission(this)) {
            Log.i(TAG, "Ask for the read and write external storage permission.");
            Utils.requestWriteExternalStoragePermission(this, REQUEST_READ_WRITE_EXTERNAL_STORAGE);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // Keep every tab's view, so that a tab that loads when it becomes visible has its views then.
        pager.setOffscreenPageLimit(TAB_TITLES.length - 1);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // This must follow setAdapter, because the tabs are built from the pager's adapter and its
        // page titles.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the two menu branches need not set it; only the fallback asks the
        // superclass.
        boolean handled = true;

        int id = item.getItemId();
        if (id == R.id.action_games) {
            startActivity(new Intent(this, GamesDispatchActivity.class));
        } else if (id == R.id.action_contact) {
            Intent intent = new Intent(this, ContactActivity.class);
            // The station is built from string resources on each tap and passed as a serializable
            // "station" extra.
            intent.putExtra("station", new Station(getString(R.string.station_name),
                    getString(R.string.station_about)));
            startActivity(intent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // super runs first so that FragmentActivity can deliver results for requests the fragments
        // made themselves.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragments ask through this activity: hand them the answer.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every fragment receives every result, so each one must check requestCode itself.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void OnShare(String shareType, int databaseKey) {
        // Only logs the request; nothing is shared here.
        Log.i(TAG, "Share " + shareType + " " + databaseKey);
    }

    @Override
    public void onVideoClick(String videoId) {
        Log.i(TAG, "Play video " + videoId);
        // The id is appended to a YouTube watch URL, and ACTION_VIEW lets the system choose an app
        // or browser to open it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
    }

    /**
     * Creates tab fragments by position on demand. Since the offscreen limit covers every tab, all
     * of them stay alive once created.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch (position) {
                case 0:
                    fragment = new NewsFragment();
                    break;
                case 1:
                    fragment = new ScheduleFragment();
                    break;
                case 2:
                    fragment = new CoolBest20Fragment();
                    break;
                case 3:
                    fragment = TwitterFragment.newInstance(getString(R.string.twitter_screen_name));
                    break;
                case 4:
                    fragment = InstagramFragment.newInstance(getString(R.string.instagram_username));
                    break;
                // The default covers the last tab, position 5, because getCount limits positions
                // to 0 through 5.
                default:
                    fragment = YoutubeFragment.newInstance(getString(R.string.youtube_channel_id));
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }
}
