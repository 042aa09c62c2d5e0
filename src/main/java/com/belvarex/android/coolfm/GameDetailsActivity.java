/*
 * Shows one game received in the launching intent and lets the signed-in user submit or change a
 * single text answer stored as a GameAnswer object on Parse. init reads the game and fixes
 * mGameIsOn from its end date, builds the image fetcher, fills the views, then initData looks up
 * the user's stored answer in the background and reveals the main content when it returns. mAnswer
 * is shared between that lookup, sendAnswer and the save callback, and sendAnswer uses it to
 * choose between updating the stored object and creating a new one. The image fetcher's cache is
 * flushed in onPause and closed in onDestroy.
 */
package com.belvarex.android.coolfm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarex.android.coolfm.model.Game;
import com.belvarex.android.coolfm.utils.ImageCache;
import com.belvarex.android.coolfm.utils.ImageFetcher;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class GameDetailsActivity extends AppCompatActivity {

    private static final String TAG = GameDetailsActivity.class.getSimpleName();
    /**
     * Parse class and field names; GAME is also the intent extra key for the Game object.
     */
    private static final String GAME_ANSWER = "GameAnswer";
    private static final String _USER = "_User";
    private static final String GAME = "game";
    private static final String USER = "user";
    private static final String ANSWER = "answer";
    private static final String IMAGE_CACHE_DIR = "games_detail";

    /**
     * Set in onCreateOptionsMenu, so it is null until the menu has been built.
     */
    private ShareActionProvider mShareActionProvider;

    private ImageFetcher mImageFetcher;

    private Game mGame;
    /**
     * Whether the game was still running when the screen opened; computed once in init and never
     * refreshed, which is why sendAnswer checks the clock again.
     */
    private boolean mGameIsOn;

    private EditText mResponseET;
    private TextView mAnswerPromptTV;

    private RelativeLayout mProgressBarRL;
    private RelativeLayout mMainContent;

    /**
     * Last known answer on the server: null when no lookup or save has succeeded yet, an empty
     * string when the lookup found none, otherwise the stored text.
     */
    private String mAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);
        init();
    }

    private void init() {
        // The game extra is required, since its end date is read on the next line.
        mGame = (Game) getIntent().getSerializableExtra(GAME);
        // If the end date is tomorrow this is true and the answer box stays enabled; once it has
        // passed this is false.
        mGameIsOn = new Date().before(mGame.getEndDate());

        initToolbar();
        initImageFetcher();
        initViews();
        initData();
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

    private void initImageFetcher() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Fetched images are sized against the full screen width in pixels.
        int width = displayMetrics.widthPixels;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // Requests a memory cache share of 0.05 for this screen's images.
        cacheParams.setMemCacheSizePercent(0.05f);

        mImageFetcher = new ImageFetcher(this, width);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
    }

    private void initViews() {
        mProgressBarRL = (RelativeLayout) findViewById(R.id.progress_bar_relative_layout);
        // Attaching a listener makes the overlay clickable, so taps on it are handled here rather
        // than by views beneath it.
        mProgressBarRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Progress bar clicked");
            }
        });

        mMainContent = (RelativeLayout) findViewById(R.id.main_content_relative_layout);
        mAnswerPromptTV = (TextView) findViewById(R.id.answered_prompt);

        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(mGame.getTitle());

        ImageView imageIV = (ImageView) findViewById(R.id.image);
        mImageFetcher.loadImage(mGame.getImage(), imageIV);

        TextView endDateTV = (TextView) findViewById(R.id.end_date);
        DateFormat df = DateFormat.getDateInstance();
        String dateText = "End Date: " + df.format(mGame.getEndDate());
        endDateTV.setText(dateText);

        TextView detailsTV = (TextView) findViewById(R.id.details);
        detailsTV.setText(mGame.getDetails());

        // A null or empty link hides the whole link row instead of showing a blank line.
        if (mGame.getLink() != null) {
            if (mGame.getLink().length() > 0) {
                TextView linkTV = (TextView) findViewById(R.id.link);
                linkTV.setText(mGame.getLink());
            } else {
                LinearLayout linkRL = (LinearLayout) findViewById(R.id.link_relative_layout);
                linkRL.setVisibility(View.GONE);
            }
        } else {
            LinearLayout linkRL = (LinearLayout) findViewById(R.id.link_relative_layout);
            linkRL.setVisibility(View.GONE);
        }

        TextView whatToDoTV = (TextView) findViewById(R.id.what_to_do);
        whatToDoTV.setText(mGame.getWhatToDo());

        mResponseET = (EditText) findViewById(R.id.response_edit_text);
        ImageView sendIV = (ImageView) findViewById(R.id.send);
        sendIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever is typed; all checks happen in sendAnswer.
                sendAnswer(mResponseET.getText().toString());
            }
        });

        // For a finished game the loaded answer stays visible but can be neither edited nor sent.
        if (!mGameIsOn) {
            mResponseET.setEnabled(false);
            sendIV.setVisibility(View.GONE);
        }

    }

    private void sendAnswer(String answer) {

        // The game may have ended after the screen opened while mGameIsOn still says it is on, so
        // the end date is compared with the current time again.
        if (new Date().before(mGame.getEndDate())) {
            // Check if answer is not empty
            if (answer.length() > 0) {
            /*
             * ONLY SEND ANSWER IF IT IS DIFFERENT FROM PREVIOUS
             */
                Log.i(TAG, "Send answer \"" + answer + "\" to server.");
                // equalsIgnoreCase returns false for a null argument, so with no known answer any
                // non-empty text is sent; a change in letter case only, such as Paris to paris,
                // counts as unchanged and is rejected.
                if (!answer.equalsIgnoreCase(mAnswer)) {

                    // The overlay stays up until one of the callbacks below hides it.
                    mProgressBarRL.setVisibility(View.VISIBLE);

                    // Copied into a final local so the anonymous callback can use it.
                    final String answerText = answer;
                    // A null mAnswer means the server state is unknown and a non-empty one means
                    // an object should exist, so both look it up first; only the empty string,
                    // meaning the lookup found none, goes straight to creation.
                    if (mAnswer == null || mAnswer.length() > 0) {
                        Log.i(TAG, "This is not a new answer, update it.");

                        // Execute the find asynchronously
                        ParseQuery<ParseObject> query = getUserAnswerQuery();
                        query.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> objects, ParseException e) {
                                if (e == null) {
                                    Log.d(TAG, "Retrieved " + objects.size() + " answers");
                                    // The query is limited to one result, so the size is 0 or 1:
                                    // one updates that object, zero with mAnswer still null
                                    // creates a new one, and zero with a known previous answer
                                    // ends in the error branch.
                                    if (objects.size() == 1) {
                                        ParseObject gameAnswer = objects.get(0);
                                        saveGameAnswerObject(gameAnswer, answerText);
                                    } else if (mAnswer == null) {
                                        // The first lookup failed and there is no answer yet
                                        saveGameAnswerObject(new ParseObject(GAME_ANSWER), answerText);
                                    } else {
                                        // SHOULD NOT BE HERE
                                        Log.e(TAG, "Error getting answer for this user.");
                                        mProgressBarRL.setVisibility(View.GONE);
                                        Toast.makeText(GameDetailsActivity.this, R.string.failed_submission, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Log.e(TAG, "Error: " + e.getMessage());
                                    mProgressBarRL.setVisibility(View.GONE);
                                    Toast.makeText(GameDetailsActivity.this, R.string.failed_submission, Toast.LENGTH_LONG).show();
                                }
                            }

                        });

                    } else {
                        // Example: the initial lookup found nothing, so mAnswer is "", and sending
                        // Rome creates a new GameAnswer with no further query.
                        Log.i(TAG, "Create a new answer.");
                        ParseObject gameAnswer = new ParseObject(GAME_ANSWER);
                        saveGameAnswerObject(gameAnswer, answerText);
                    }

                } else {
                    Toast.makeText(this, "Response is same as previous - change it", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Your response must not be empty", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, "This game is over, try another game", Toast.LENGTH_LONG).show();
        }

    }

    private void saveGameAnswerObject(ParseObject gameAnswer, final String answer) {
        // Pointers to the game and the current user are built from ids alone, without fetching
        // those objects, matching the filters in getUserAnswerQuery.
        ParseObject game = ParseObject.createWithoutData("Game", mGame.getId());
        gameAnswer.put(GAME, game);

        ParseObject user = ParseObject.createWithoutData(_USER, ParseUser.getCurrentUser().getObjectId());
        gameAnswer.put(USER, user);

        // Saving a fetched object updates that row, while saving a new ParseObject creates one on
        // the server.
        gameAnswer.put(ANSWER, answer);
        gameAnswer.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                mProgressBarRL.setVisibility(View.GONE);

                if (e == null) {
                    // Storing the saved text makes the next send compare against it and, being
                    // non-empty, take the lookup-and-update path.
                    mAnswer = answer;

                    // The answered prompt appears only if the game was on when the screen opened.
                    if (mGameIsOn) {
                        mAnswerPromptTV.setVisibility(View.VISIBLE);
                    }
                    mProgressBarRL.setVisibility(View.GONE);
                    Toast.makeText(GameDetailsActivity.this, R.string.successful_submission, Toast.LENGTH_LONG).show();

                } else {
                    // On failure mAnswer keeps its old value, so resending the same text is still
                    // allowed.
                    Log.e(TAG, "Error: " + e.getMessage());
                    Toast.makeText(GameDetailsActivity.this, R.string.failed_submission, Toast.LENGTH_LONG).show();
                }

            }

        });
    }

    private void initData() {
        // Execute the find asynchronously
        ParseQuery<ParseObject> query = getUserAnswerQuery();
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    Log.d(TAG, "Retrieved " + objects.size() + " answers");
                    // The limit allows at most one result; its answer is put into the box so the
                    // user edits it rather than retyping it.
                    if (objects.size() > 0) {
                        ParseObject gameAnswer = objects.get(0);
                        mAnswer = gameAnswer.getString(ANSWER);
                        mResponseET.setText(mAnswer);
                        if (mGameIsOn) {
                            mAnswerPromptTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty string records that the user has no answer yet, letting
                        // sendAnswer create one without querying again.
                        mAnswer = "";
                    }
                } else {
                    // After an error mAnswer stays null, and sendAnswer then queries again before
                    // deciding whether to update or create.
                    Log.e(TAG, "Error: " + e.getMessage());
                }

                // Runs on success and on error alike, so the content is revealed once the lookup
                // finishes either way.
                mProgressBarRL.setVisibility(View.GONE);
                mMainContent.setVisibility(View.VISIBLE);
            }
        });

    }

    private ParseQuery<ParseObject> getUserAnswerQuery() {
        // Matches GameAnswer rows whose game and user pointers equal this game and the current
        // user; a signed-in user is required.
        ParseQuery<ParseObject> query = ParseQuery.getQuery(GAME_ANSWER);

        ParseObject game = ParseObject.createWithoutData("Game", mGame.getId());
        query.whereEqualTo(GAME, game);

        ParseObject user = ParseObject.createWithoutData(_USER, ParseUser.getCurrentUser().getObjectId());
        query.whereEqualTo(USER, user);

        // Only one row is fetched, so callers see at most one answer per user and game.
        query.setLimit(1);

        return query;
    }

    private void initAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "Entered onCreateOptionsMenu().");
        getMenuInflater().inflate(R.menu.menu_game_details, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // The share intent is attached as soon as the provider exists.
        setShareIntent();

        return true;
    }

    private void setShareIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Play Fun Games On Cool FM App");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "http://play.google.com/store/apps/details?id=" +
                        getString(R.string.app_package_name));

        // The provider may not be set yet
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up button
        if (item.getItemId() == android.R.id.home) {
            // Goes to the parent activity declared in the manifest and consumes the event; other
            // items go to the superclass.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the early-exit flag that onPause set, so the fetcher's loads run again.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the pause flag and sets the early-exit flag before flushing the cache; onResume
        // clears the early-exit flag again.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cache once the activity is being destroyed; the fetcher is not used after
        // this.
        mImageFetcher.closeCache();
    }
}
