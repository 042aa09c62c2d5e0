/*
 * Shows games in two swipeable tabs, one for games still on and one for games over, and runs a
 * banner ad and an interstitial ad. Each tab is a fragment that reports taps back through a
 * listener this activity implements. A tap stores the chosen game object. If an interstitial is
 * loaded it is shown first, and a pending-action value records what to do once it closes: open the
 * details screen or finish. Back and Up go through the same ad gate. The details screen receives a
 * Game model built from the stored Parse object's fields.
 */
package com.belvarex.android.coolfm;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.belvarex.android.coolfm.model.Game;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.ParseObject;

public class GamesActivity extends AppCompatActivity implements GamesOnFragment.OnGameOnClickListener,
        GamesOverFragment.OnGameOverClickListener {

    /**
     * Key of the intent extra that carries the Game; the keys below double as the Parse column
     * names read in getGameFromParseObject.
     */
    public static final String GAME = "game";
    public static final String TITLE = "title";
    public static final String IMAGE = "image";
    public static final String DETAILS = "details";
    public static final String WHAT_TO_DO = "whatToDo";
    public static final String LINK = "link";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String IMAGE_CACHE_DIR = "games_images";
    private static final String TAG = GamesActivity.class.getSimpleName();
    /**
     * Game tapped most recently, kept so the ad-close listener can still open its details after
     * the ad is dismissed.
     */
    private ParseObject mGameParseObject;
    private InterstitialAd mInterstitialAd;
    /**
     * Null when nothing is pending; set just before show() so onAdClosed knows what to run.
     */
    private SelectedActionAfterAd mSelectedActionAfterAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);
        // Runs after setContentView because every step looks views up in that layout; the
        // interstitial created here must exist before any tap, Back or Up handler calls isLoaded
        // on it.
        init();
    }

    private void init() {
        initToolbar();
        initViews();
        initAds();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private void initViews() {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        PagerAdapter pagerAdapter = new GamesPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
    }

    private void initAds() {
        // Banner ad
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Interstitial ad
        initInterstitialAd();
    }

    private void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.games_activity_interstitial_ad_unit_id));
        requestNewInterstitial();
        // A new ad is requested on every close so a later tap or Back can show one again, and the
        // pending action runs only after the user dismisses the current ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial ad after the current one is closed
                requestNewInterstitial();
                // Wait till the ad is closed to perform other action
                if (mSelectedActionAfterAd != null) switch (mSelectedActionAfterAd) {
                    case GAME_DETAIL:
                        // Cleared before opening details so a later ad close does not reopen the
                        // same game.
                        mSelectedActionAfterAd = null;
                        startGameDetailsActivity(mGameParseObject);
                        break;
                    case FINISH_ACTIVITY:
                        finish();
                        break;
                }
            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "Entered onCreateOptionsMenu().");
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasActionPerformed = true;

        int id = item.getItemId();

        // With no loaded ad, Up goes straight to the parent; otherwise the ad is shown and the
        // activity finishes when it closes.
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button
            if (!mInterstitialAd.isLoaded()) {
                // Go to the parent activity (as specified in the AndroidManifest)
                NavUtils.navigateUpFromSameTask(this);
                return wasActionPerformed;
            } else {
                mSelectedActionAfterAd = SelectedActionAfterAd.FINISH_ACTIVITY;
                mInterstitialAd.show();
                return wasActionPerformed;
            }
        }

        // The account item opens the account screen; any other id goes to the superclass, whose
        // result is returned.
        if (id == R.id.action_account) {
            startActivity(new Intent(this, AccountActivity.class));
        }

        // Let the superclass handle any other item
        else wasActionPerformed = super.onOptionsItemSelected(item);

        return wasActionPerformed;
    }

    @Override
    public void onGameOnClick(ParseObject parseObject) {
        Log.i(TAG, "Show games still open with ID " + parseObject.getObjectId());
        showGameDetails(parseObject);
    }

    @Override
    public void onGameOverClick(ParseObject parseObject) {
        Log.i(TAG, "Show ended games with ID " + parseObject.getObjectId());
        showGameDetails(parseObject);
    }

    /**
     * Example: with a loaded ad, a tap sets GAME_DETAIL and shows the ad; on close a new ad is
     * requested, the pending value is cleared and details open for the stored game. Without a
     * loaded ad, details open at once.
     */
    private void showGameDetails(ParseObject parseObject) {
        mGameParseObject = parseObject;
        if (mInterstitialAd.isLoaded()) {
            mSelectedActionAfterAd = SelectedActionAfterAd.GAME_DETAIL;
            mInterstitialAd.show();
        } else startGameDetailsActivity(parseObject);
    }

    private void startGameDetailsActivity(ParseObject parseObject) {
        // Convert the parseObject to a game model object
        Game game = getGameFromParseObject(parseObject);
        // When calling the game details activity, pass a game object in the intent
        Intent intent = new Intent(this, GameDetailsActivity.class);
        intent.putExtra(GAME, game);
        startActivity(intent);
    }

    /**
     * Copies each field by the column keys above; the image is passed on as the Parse file's URL
     * rather than its contents.
     */
    private Game getGameFromParseObject(ParseObject po) {
        Game g = new Game();
        g.setId(po.getObjectId());
        g.setTitle(po.getString(TITLE));
        g.setImage(po.getParseFile(IMAGE).getUrl());
        g.setDetails(po.getString(DETAILS));
        g.setWhatToDo(po.getString(WHAT_TO_DO));
        g.setLink(po.getString(LINK));
        g.setStartDate(po.getDate(START_DATE));
        g.setEndDate(po.getDate(END_DATE));
        return g;
    }

    @Override
    public void onBackPressed() {
        // Back mirrors Up: a loaded ad is shown and the activity finishes when it closes,
        // otherwise the default back handling runs.
        if (mInterstitialAd.isLoaded()) {
            mSelectedActionAfterAd = SelectedActionAfterAd.FINISH_ACTIVITY;
            mInterstitialAd.show();
        } else super.onBackPressed();
    }

    /**
     * Fixed two-page adapter: position 0 is the on fragment and position 1 the over fragment, with
     * matching tab titles from getPageTitle.
     */
    private class GamesPagerAdapter extends FragmentStatePagerAdapter {

        public GamesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch (position) {
                case 0: // Still on
                    fragment = GamesOnFragment.newInstance();
                    break;
                case 1: // Over
                    fragment = GamesOverFragment.newInstance();
                    break;
                default:
                    fragment = null;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle, which return null for any
            // other position.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = getString(R.string.games_on);
                    break;
                case 1:
                    title = getString(R.string.games_over);
                    break;
                default:
                    title = null;
            }
            return title;
        }
    }

    private enum SelectedActionAfterAd {
        GAME_DETAIL, FINISH_ACTIVITY
    }
}
