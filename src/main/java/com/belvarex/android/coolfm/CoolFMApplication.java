/*
 * At process start, sets up the Parse client with the app id and server URL from string resources.
 * It then caches the user already logged in on this device, or null if there is none, in
 * Utils.parseUser for other screens to read.
 */
package com.belvarex.android.coolfm;

import android.app.Application;
import android.util.Log;

import com.belvarex.android.coolfm.utils.Utils;
import com.parse.Parse;
import com.parse.ParseUser;

public class CoolFMApplication extends Application {

    private static final String TAG = CoolFMApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Initialize Parse with server " + getString(R.string.parse_server_url));
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
        // This must come after Parse.initialize, because ParseUser cannot be used before the
        // client is set up.
        Utils.parseUser = ParseUser.getCurrentUser();
    }
}
