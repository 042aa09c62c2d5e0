/*
 * Collects a sign-up form, checks each field locally and, when all checks pass, creates a Parse
 * user in the background. signUp runs resetErrors, getValues and validateValues in that order.
 * Validation reports through setError, which records the first failing field in mFocusView and
 * sets mCancel, and signUp reads those two fields to choose between focusing the error and
 * submitting. A progress overlay covers the form while the request runs. On success the current
 * user is stored in Utils.parseUser and GamesDispatchActivity starts as the root of a fresh task;
 * on failure the server message is shown in a toast.
 */
package com.belvarex.android.coolfm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvarex.android.coolfm.utils.Utils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class SignUpActivity extends AppCompatActivity {

    private static final String TAG = SignUpActivity.class.getSimpleName();

    /**
     * Keys for custom fields stored on the ParseUser next to the built-in username, email and
     * password.
     */
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String PHONE = "phone";

    private EditText mFirstNameET;
    private EditText mLastNameET;
    private EditText mUsernameET;
    private EditText mEmailET;
    private EditText mPhoneET;
    private EditText mPasswordET;
    private EditText mConfirmPasswordET;
    private RelativeLayout mProgressBarRL;

    private String mFirstName;
    private String mLastName;
    private String mUsername;
    private String mEmail;
    private String mPhone;
    private String mPassword;
    /**
     * Snapshots of the field text taken by getValues; validateValues and the sign-up request read
     * these, not the EditTexts.
     */
    private String mConfirmPassword;


    // Variables used for form validation.
    private View mFocusView;
    /**
     * Set by setError when any check fails; signUp only submits while this is false.
     */
    private boolean mCancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        init();
    }

    private void init(){
        initToolbar();
        initViews();
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The Up arrow is only enabled when an action bar exists; its click arrives in
        // onOptionsItemSelected as android.R.id.home.
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        mFirstNameET = (EditText) findViewById(R.id.first_name);
        mLastNameET = (EditText) findViewById(R.id.last_name);
        mUsernameET = (EditText) findViewById(R.id.username);
        mEmailET = (EditText) findViewById(R.id.email);
        mPhoneET = (EditText) findViewById(R.id.phone);
        mPasswordET = (EditText) findViewById(R.id.password);
        mConfirmPasswordET = (EditText) findViewById(R.id.confirm_password);

        Button signUpButton = (Button) findViewById(R.id.sign_up);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });

        mProgressBarRL = (RelativeLayout) findViewById(R.id.progress_bar_relative_layout);
        // A click listener makes the overlay clickable, so it consumes taps that land on it while
        // visible.
        mProgressBarRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mProgressBarRL clicked.");
            }
        });
    }


    /**
     * The order matters: resetErrors clears mCancel and mFocusView, getValues snapshots the text,
     * and validateValues depends on both; without the reset, mCancel would stay true from an
     * earlier failed attempt and block every later submit.
     */
    private void signUp() {
        Log.i(TAG, "Entered signUp().");

        // Reset errors.
        resetErrors();

        // Get values from EditText fields.
        getValues();

        // Validate values.
        validateValues();

        // mFocusView is non-null whenever mCancel is true, because only setError sets mCancel and
        // it assigns mFocusView first if empty.
        if(mCancel) {
            Log.e(TAG, "Errors in form fields.");
            // Set the focus on the first error.
            mFocusView.requestFocus();
        } else {
            Log.d(TAG, "All values are valid.");
            // The overlay stays up until the callback hides it.
            mProgressBarRL.setVisibility(View.VISIBLE);

            ParseUser user = new ParseUser();
            user.put(FIRST_NAME, mFirstName);
            user.put(LAST_NAME, mLastName);
            user.setUsername(mUsername);
            user.setEmail(mEmail);
            user.put(PHONE, mPhone);
            user.setPassword(mPassword);
            // The callback hides the overlay before branching, so both outcomes give the form back
            // to the user.
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    Log.d(TAG, "Sign up process is done.");
                    mProgressBarRL.setVisibility(View.GONE);
                    if (e != null) {
                        Log.e(TAG, "Error with sign up.");
                        // Shows the exception's own message so the user sees why the server
                        // rejected the sign-up.
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Log.i(TAG, "Successfully signed up.");

                        // Stores the newly current user in the static Utils.parseUser field.
                        Utils.parseUser = ParseUser.getCurrentUser();

                        // Start games dispatch activity in a new task.
                        Intent intent = new Intent(SignUpActivity.this, GamesDispatchActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this activity and everything
                        // under it, so Back from the next screen does not return to the form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Clears error icons from the last attempt and resets the state that setError builds up.
     */
    private void resetErrors() {
        mFirstNameET.setError(null);
        mLastNameET.setError(null);
        mUsernameET.setError(null);
        mEmailET.setError(null);
        mPhoneET.setError(null);
        mPasswordET.setError(null);
        mConfirmPasswordET.setError(null);

        mFocusView = null;
        mCancel = false;
    }

    private void getValues() {
        mFirstName = mFirstNameET.getText().toString();
        mLastName = mLastNameET.getText().toString();
        mUsername = mUsernameET.getText().toString();
        mEmail = mEmailET.getText().toString();
        mPhone = mPhoneET.getText().toString();
        mPassword = mPasswordET.getText().toString();
        mConfirmPassword = mConfirmPasswordET.getText().toString();
    }

    /**
     * Every check runs even after one fails, so all invalid fields get an error at once, and the
     * check order decides which field gets focus. Email must be non-empty and match
     * Patterns.EMAIL_ADDRESS. The password needs at least 4 characters, so "abc" gets the
     * too-short error. The confirmation must equal the password exactly.
     */
    private void validateValues() {

        // Check for first name.
        if(TextUtils.isEmpty(mFirstName)) {
            setError(mFirstNameET, getString(R.string.error_field_required));
        }

        // Check for last name.
        if(TextUtils.isEmpty(mLastName)) {
            setError(mLastNameET, getString(R.string.error_field_required));
        }

        // Check for username.
        if(TextUtils.isEmpty(mUsername)) {
            setError(mUsernameET, getString(R.string.error_field_required));
        }

        // Check for email.
        if(TextUtils.isEmpty(mEmail)) {
            setError(mEmailET, getString(R.string.error_field_required));
        } else if(!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            setError(mEmailET, getString(R.string.error_invalid_email));
        }

        // Check for phone.
        if(TextUtils.isEmpty(mPhone)) {
            setError(mPhoneET, getString(R.string.error_field_required));
        }

        // Check for password.
        if(TextUtils.isEmpty(mPassword)) {
            setError(mPasswordET, getString(R.string.error_field_required));
        } else if(mPassword.length() < 4) {
            setError(mPasswordET, getString(R.string.error_password_too_short));
        }

        // Check for confirm password.
        if(TextUtils.isEmpty(mConfirmPassword)) {
            setError(mConfirmPasswordET, getString(R.string.error_field_required));
        } else if(!mPassword.equals(mConfirmPassword)) {
            // Only compared when the confirmation is non-empty; mPassword is non-null here because
            // getValues assigns it from toString().
            setError(mConfirmPasswordET, getString(R.string.error_password_not_equal));
        }
    }

    /**
     * Shows the message on the field, keeps only the first failing field as the focus target, and
     * marks the form as cancelled.
     */
    private void setError(EditText et, String errMsg) {
        et.setError(errMsg);
        if(mFocusView == null)
            mFocusView = et;
        mCancel = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // NavUtils goes to the parent activity declared for this one in the manifest.
        if(item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
