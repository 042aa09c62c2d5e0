/*
 * Hosts the account screens. It shows a view fragment in its container and, on that fragment's
 * callbacks, swaps in an edit fragment, logs the user out or deletes the account. Logout and a
 * successful delete both end in leaveGames, which clears the shared Utils.parseUser and restarts
 * MainActivity in a fresh task. The toolbar's Up button returns to the parent activity.
 */
package com.belvarex.android.coolfm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.belvarex.android.coolfm.utils.Utils;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class AccountActivity extends AppCompatActivity implements
        AccountViewFragment.OnViewInteractionListener {

    private static final String TAG = AccountActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        initToolbar();
        // The fragment is added only on a first start; after recreation the fragment manager
        // restores the one already in the container, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new AccountViewFragment())
                    .commit();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onLogout() {
        Log.i(TAG, "Log out.");
        ParseUser.logOut();
        leaveGames();
    }

    @Override
    public void onViewEdit() {
        Log.i(TAG, "Edit account.");
        // The back stack entry lets Back, or a pop from the edit fragment, return to the view
        // fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new AccountEditFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDeleteAccount() {
        Log.i(TAG, "Delete account.");
        // The delete runs asynchronously. On failure the user stays logged in and sees the error
        // message; on success the local session is ended too.
        ParseUser.getCurrentUser().deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Log.e(TAG, "Error deleting account.");
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Log.i(TAG, "Account deleted.");
                    ParseUser.logOut();
                    leaveGames();
                }
            }
        });
    }

    private void leaveGames() {
        // Cleared so that the shared Utils.parseUser no longer refers to the user who just left.
        Utils.parseUser = null;
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the current task, so Back
        // cannot return to account screens after logout or delete.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
