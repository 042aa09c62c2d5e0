/*
 * Each test drives an activity with Robolectric and reads the outcome from the Intent it starts,
 * the latest toast, a field's error, or the server itself through master-key REST calls. Users
 * from TestSupport.newUser are logged out both in the Parse client and in Utils.parseUser, so the
 * dispatch activity sees nobody. Server calls finish asynchronously, so waitForStart and
 * waitForToast poll with TestSupport.idleUntil. The Parse client is reset after every test.
 */
package com.belvarex.android.coolfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belvarex.android.coolfm.utils.Utils;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Games entry, login, forgot password and sign-up against the running Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        TestSupport.resetParse();
    }

    @Test
    public void loggedOutEntryOpensLoginWhoseRightPasswordReachesTheGames() throws Exception {
        String username = loggedOutUser().getUsername();
        // With nobody logged in, the dispatch activity must route to login.
        assertEquals(LoginActivity.class.getName(), dispatch());
        LoginActivity activity = login(username, TestSupport.PASSWORD);
        // A successful login returns to the dispatch activity, which now sees Utils.parseUser set
        // and routes to the games.
        assertEquals(GamesDispatchActivity.class.getName(), waitForStart(activity));
        assertEquals(username, Utils.parseUser.getUsername());
        assertEquals(GamesActivity.class.getName(), dispatch());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyUsernameIsRefused() throws Exception {
        LoginActivity activity = login(loggedOutUser().getUsername(), "wrong");
        // The toast repeats the server's own error text.
        assertEquals("Invalid username/password.", waitForToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty username is refused on its field before anything is started.
        activity = login("", "wrong");
        assertError(activity, R.id.username, R.string.error_field_required);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resetDialogSendsTheMailRefusesABadEmailAndCancels() throws Exception {
        final String email = loggedOutUser().getEmail();
        // Empty credentials keep the test on a login screen from which the reset dialog is opened.
        LoginActivity activity = login("", "");
        resetDialog(activity, email).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.password_reset_success_message), waitForToast());
        // The server is expected to write the reset mail into TestSupport.mailDir(). Files there
        // are scanned until one holds a To header with this user's address.
        TestSupport.idleUntil("the reset mail", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (File mail : TestSupport.mailDir().listFiles()) {
                    if (new String(Files.readAllBytes(mail.toPath()), "UTF-8").contains("To: " + email)) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Clears the success toast, so waitForToast below can only see the next one.
        ShadowToast.reset();
        resetDialog(activity, "no-email").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.error_invalid_email), waitForToast());

        AlertDialog dialog = resetDialog(activity, "");
        // Idling lets the dismissal run before isShowing is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signUpReachesTheGamesAndTheServerHoldsTheUser() throws Exception {
        // A username based on the current time stays unique across runs.
        String username = "signup" + System.currentTimeMillis();
        SignUpActivity activity = signUp("Grace", "Hopper", username, username + "@radio-station.example", "5550199", "cobol", "cobol");
        assertEquals(GamesDispatchActivity.class.getName(), waitForStart(activity));
        JSONObject user = TestSupport.master("GET", "/users?where="
                + URLEncoder.encode("{\"username\":\"" + username + "\"}", "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
        // First name, last name and phone are joined into one string, so a single assert checks
        // all three stored values.
        assertEquals("Grace Hopper 5550199", user.getString("firstName") + " " + user.getString("lastName")
                + " " + user.getString("phone"));
    }

    @Test
    public void signUpRefusesEachBadFieldOnItsField() {
        assertError(signUp("", "H", "grace", "g@radio-station.example", "5", "cobol", "cobol"),
                R.id.first_name, R.string.error_field_required);
        assertError(signUp("G", "H", "grace", "g-at-example", "5", "cobol", "cobol"),
                R.id.email, R.string.error_invalid_email);
        assertError(signUp("G", "H", "grace", "g@radio-station.example", "5", "cob", "cob"),
                R.id.password, R.string.error_password_too_short);
        SignUpActivity activity = signUp("G", "H", "grace", "g@radio-station.example", "5", "cobol", "cobra");
        assertError(activity, R.id.confirm_password, R.string.error_password_not_equal);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds the dispatch activity and returns the class name of the activity it starts at once.
     */
    private static String dispatch() {
        GamesDispatchActivity activity = Robolectric.buildActivity(GamesDispatchActivity.class).setup().get();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static ParseUser loggedOutUser() throws Exception {
        ParseUser user = TestSupport.newUser("login");
        ParseUser.logOut();
        // Utils.parseUser is cleared as well, since the dispatch check reads that field and not
        // only the Parse client.
        Utils.parseUser = null;
        return user;
    }

    /**
     * Only fills the fields and clicks login. Callers wait for whatever result they expect.
     */
    private static LoginActivity login(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    /**
     * Opens the forgot-password dialog through its fragment tag and types the email, leaving the
     * button press to the caller.
     */
    private static AlertDialog resetDialog(LoginActivity activity, String email) {
        activity.findViewById(R.id.forgot_password).performClick();
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ForgotPasswordDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        return dialog;
    }

    /**
     * values must follow the order of ids below, and there must be at least seven of them.
     */
    private static SignUpActivity signUp(String... values) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        int[] ids = {R.id.first_name, R.id.last_name, R.id.username, R.id.email, R.id.phone,
                R.id.password, R.id.confirm_password};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        activity.findViewById(R.id.sign_up).performClick();
        return activity;
    }

    static void assertError(Activity activity, int field, int message) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        // A missing error is compared as null, so an absent error fails as a plain mismatch rather
        // than a NullPointerException.
        assertEquals(activity.getString(message), error == null ? null : error.toString());
    }

    static String waitForStart(final Activity activity) throws Exception {
        TestSupport.idleUntil("an activity started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity does not consume the Intent, so getNextStartedActivity
                // below still returns the same one.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String waitForToast() throws Exception {
        TestSupport.idleUntil("a toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns as soon as any toast exists, so a toast shown earlier in the same test
                // would satisfy the wait. The reset test clears toasts before relying on this.
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }
}
