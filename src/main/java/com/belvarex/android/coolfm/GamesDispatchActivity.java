/*
 * Sends the user to the games screen if Utils holds a Parse user, otherwise to login, and finishes
 * itself either way so it is not left on the back stack.
 */
package com.belvarex.android.coolfm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belvarex.android.coolfm.utils.Utils;

public class GamesDispatchActivity extends AppCompatActivity {
    private static final String TAG = GamesDispatchActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.parseUser != null) {
            Log.i(TAG, "ParseUser is logged in.");
            startActivity(new Intent(this, GamesActivity.class));
            finish();
        } else {
            Log.i(TAG, "ParseUser is logged out.");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
