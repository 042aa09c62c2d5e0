/*
 * Robolectric tests of the games list and game detail screens, run against a Parse server reached
 * through TestSupport. Before each test a user is created, one image file is uploaded, and two
 * Game rows are written with master-key REST calls: one ending a week from now and one that ended
 * a day ago. tearDown deletes both rows and resets the Parse client. Loading is asynchronous, so
 * the helpers poll with TestSupport.idleUntil until a list row, the detail content or a new toast
 * appears. Saved answers are read back from the server with a where query on the game and user
 * pointers.
 */
package com.belvarex.android.coolfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarex.android.coolfm.model.Game;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * Fixed image bytes, uploaded once per test as the file both games point to. Their content is
     * never inspected.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /**
     * Milliseconds in a day: 24 * 3600 * 1000 = 86,400,000, computed as a long because of the L
     * suffix.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Game mRunning;
    private Game mEnded;

    @Before
    public void setUp() throws Exception {
        TestSupport.newUser("gamer");
        // The upload response is shared by both games. seed adds the File type marker to this same
        // object and reads its url.
        JSONObject image = TestSupport.master("POST", "/files/game.png", "image/png", PNG);
        // The nanoTime suffix makes titles unique, so lookups by title cannot match rows left by
        // other runs.
        mRunning = seed("Running " + System.nanoTime(), image, 7 * DAY);
        mEnded = seed("Ended " + System.nanoTime(), image, -DAY);
    }

    /**
     * Writes the Game row using Parse's typed JSON for a File and a Date, with the date as an ISO
     * instant. It then builds a local Game with the returned objectId and the same fields, so it
     * can be passed as an Intent extra. endsIn is an offset from now in milliseconds; a negative
     * value gives a game that has already ended.
     */
    private Game seed(String title, JSONObject image, long endsIn) throws Exception {
        Date end = new Date(System.currentTimeMillis() + endsIn);
        JSONObject game = new JSONObject().put("title", title).put("image", image.put("__type", "File")).put(
                "endDate", new JSONObject().put("__type", "Date").put("iso", end.toInstant().toString()));
        Game g = new Game();
        g.setId(TestSupport.master("POST", "/classes/Game", game.toString()).getString("objectId"));
        g.setTitle(title);
        g.setImage(image.getString("url"));
        g.setEndDate(end);
        return g;
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.master("DELETE", "/classes/Game/" + mRunning.getId(), null);
        TestSupport.master("DELETE", "/classes/Game/" + mEnded.getId(), null);
        TestSupport.resetParse();
    }

    @Test
    public void eachTabListsItsGamesAndATapOpensTheGame() throws Exception {
        GamesActivity activity = Robolectric.buildActivity(GamesActivity.class).setup().get();
        // Each tab must list its own game. The two absence checks that follow confirm the
        // running/ended split in both directions.
        ListView on = waitForGame(activity, GamesOnFragment.class, mRunning.getTitle());
        ListView over = waitForGame(activity, GamesOverFragment.class, mEnded.getTitle());
        assertEquals(-1, position(on, mEnded.getTitle()));
        assertEquals(-1, position(over, mRunning.getTitle()));

        assertTapOpens(activity, on, mRunning);
        assertTapOpens(activity, over, mEnded);
    }

    @Test
    public void answerIsCreatedThenUpdatedAndShownAgain() throws Exception {
        GameDetailsActivity activity = open(mRunning);
        // An empty answer gets its own toast, distinct from the success and failure messages.
        send(activity, "", "Your response must not be empty");
        send(activity, "Blue", activity.getString(R.string.successful_submission));
        JSONObject first = savedAnswer();
        assertEquals("Blue", first.getString("answer"));

        // The second send must update the same row. objectId stays the same, and savedAnswer also
        // asserts that only one row exists.
        send(activity, "Red", activity.getString(R.string.successful_submission));
        JSONObject second = savedAnswer();
        assertEquals(first.getString("objectId"), second.getString("objectId"));
        assertEquals("Red", second.getString("answer"));

        // A freshly opened screen must prefill the saved answer. Sending it unchanged is refused
        // with its own toast.
        activity = open(mRunning);
        assertEquals("Red", ((EditText) activity.findViewById(R.id.response_edit_text)).getText().toString());
        send(activity, "Red", "Response is same as previous - change it");
    }

    @Test
    public void answerAfterAFailedLookupShowsTheFailure() throws Exception {
        // Deletes the current user on the server while the client still holds it, so the answer
        // lookup fails. The failure toast must show and the progress overlay must be hidden again.
        TestSupport.master("DELETE", "/users/" + ParseUser.getCurrentUser().getObjectId(), null);
        GameDetailsActivity activity = open(mRunning);
        send(activity, "Blue", activity.getString(R.string.failed_submission));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_relative_layout).getVisibility());
    }

    @Test
    public void endedGameOpensWithAnsweringDisabled() throws Exception {
        GameDetailsActivity activity = open(mEnded);
        assertFalse(activity.findViewById(R.id.response_edit_text).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.send).getVisibility());
    }

    /**
     * Scans the adapter linearly and compares the title field of each item, which is a ParseObject
     * rather than a Game. Returns -1 when no item matches.
     */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((ParseObject) list.getAdapter().getItem(i)).getString(GamesActivity.TITLE))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Before the tab is created, its fragment or view can be null, so the predicate checks both
     * before scanning. Once it passes, the final lookup returns the list that matched.
     */
    private ListView waitForGame(final GamesActivity activity, final Class<? extends Fragment> tab, final String title)
            throws Exception {
        TestSupport.idleUntil(title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = TestSupport.fragment(activity, tab);
                return fragment != null && fragment.getView() != null
                        && position((ListView) fragment.getView(), title) >= 0;
            }
        });
        return (ListView) TestSupport.fragment(activity, tab).getView();
    }

    private void assertTapOpens(GamesActivity activity, ListView list, Game game) {
        // Clicks at the game's adapter position. The started Intent must target the detail screen
        // and carry a Game under "game" with the same id.
        list.performItemClick(null, position(list, game.getTitle()), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(game.getId(), ((Game) intent.getSerializableExtra("game")).getId());
    }

    /**
     * Builds the detail screen with a Game extra directly, without going through the list. It
     * waits for the main content to become visible, then checks that the shown title matches.
     */
    private GameDetailsActivity open(Game game) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class)
                .putExtra("game", game);
        final GameDetailsActivity activity = Robolectric.buildActivity(GameDetailsActivity.class, intent)
                .setup().get();
        TestSupport.idleUntil("the game", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.main_content_relative_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(game.getTitle(), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        return activity;
    }

    private void send(GameDetailsActivity activity, String answer, String toast) throws Exception {
        // The count is taken before the click, so a toast with the same text from an earlier send
        // cannot satisfy the wait.
        final int shown = ShadowToast.shownToastCount();
        ((EditText) activity.findViewById(R.id.response_edit_text)).setText(answer);
        activity.findViewById(R.id.send).performClick();
        TestSupport.idleUntil(toast, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > shown;
            }
        });
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Matches answers by pointers to the running game and the current user, URL-encoding the where
     * clause. Requiring exactly one result catches an answer that was inserted again instead of
     * updated.
     */
    private JSONObject savedAnswer() throws Exception {
        String where = new JSONObject().put("game", pointer("Game", mRunning.getId()))
                .put("user", pointer("_User", ParseUser.getCurrentUser().getObjectId())).toString();
        JSONArray results = TestSupport.master("GET", "/classes/GameAnswer?where="
                + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
        assertEquals(1, results.length());
        return results.getJSONObject(0);
    }

    /**
     * A Parse REST pointer, made of its type marker, the class name and the objectId.
     */
    private static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }
}
