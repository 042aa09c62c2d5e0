package com.belvarex.android.coolfm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belvarex.android.coolfm.utils.Utils;
import com.parse.ParseException;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Helpers shared by the tests: waiting for callbacks, the running servers, a fresh logged-in user. */
final class TestSupport {

    static final String PASSWORD = "secret1";
    private static int sUserCount;

    private TestSupport() {}

    /** Runs the paused main looper until the condition holds (Parse and loaders call back there). */
    static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds. The condition is checked right after each idle, so a
        // condition that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs callbacks that background threads have posted to the main looper, so the
            // condition can see their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            // The short sleep gives background work time to make progress between checks.
            Thread.sleep(20);
        }
    }

    /** The activity's fragment of the given type, or null while it has none. */
    static <T> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment that is an instance of type, which may be a subclass.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Storage permissions are runtime permissions, which Robolectric does not grant on its own.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** For @After: the next test's application initializes Parse again, with no user. */
    static void resetParse() {
        ParseReset.destroy();
        // The app reads its user from Utils.parseUser, so the cached user is cleared together with
        // Parse.
        Utils.parseUser = null;
    }

    /** Signs up and logs in a new user named prefix + a unique suffix, as the app keeps it. */
    static ParseUser newUser(String prefix) throws ParseException {
        // The counter keeps names unique within the same millisecond. For example, prefix "dj" at
        // 1000 ms with count 0 gives "dj10000".
        String username = prefix + System.currentTimeMillis() + (sUserCount++);
        ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setPassword(PASSWORD);
        user.setEmail(username + "@radio-station.example");
        user.put(SignUpActivity.FIRST_NAME, "Ada");
        user.put(SignUpActivity.LAST_NAME, "Lovelace");
        user.put(SignUpActivity.PHONE, "5550100");
        user.signUp();
        // Set the way a login sets it, because the app reads its user from here.
        Utils.parseUser = ParseUser.getCurrentUser();
        return user;
    }

    /** REST call to the Parse Server with the master key. */
    static JSONObject master(String method, String path, String json) throws Exception {
        // A null json sends no body at all.
        return master(method, path, "application/json", json == null ? null : json.getBytes("UTF-8"));
    }

    static JSONObject master(String method, String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "coolfm");
        connection.setRequestProperty("X-Parse-Master-Key", "coolfm-master");
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.getOutputStream().write(body);
        }
        // For codes of 400 and above the body comes from the error stream, because getInputStream
        // would throw there.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /** The web stand-in's data folder, which it reads on each request. */
    static File webData() {
        // If test.web.data is unset, new File(null) throws NullPointerException.
        return new File(System.getProperty("test.web.data"));
    }

    /** Sends the web stand-in a signal: STOP stalls it as a slow network would, CONT lets it answer. */
    static void signalWeb(String signal) throws Exception {
        // Depends on the pid file and a kill command on the host. waitFor returns only after the
        // signal has been sent.
        String pid = new String(Files.readAllBytes(Paths.get("target/web.pid")), "UTF-8").trim();
        new ProcessBuilder("kill", "-" + signal, pid).start().waitFor();
    }

    /** The folder the mail stand-in writes each mail to. */
    static File mailDir() {
        return new File(System.getProperty("test.mail.dir"));
    }
}
