/*
 * Signs a user in through Parse, shows an interstitial ad on success, then opens
 * GamesDispatchActivity as the new root of the task. login runs resetErrors, getValues and
 * validateValues in that order. These share mCancel and mFocusView to decide between focusing the
 * first bad field and calling actualLogin. The screen also opens sign-up and answers the
 * forgot-password dialog's callbacks to request a reset email. A progress overlay covers the form
 * while requests run.
 */
package com.belvarex.android.coolfm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.belvarex.android.coolfm.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class LoginActivity extends AppCompatActivity implements
		ForgotPasswordDialogFragment.ForgotPasswordDialogListener {
	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText mUsernameET;
	private EditText mPasswordET;
	private RelativeLayout mProgressBarRL;
	private String mUsername;
	private String mPassword;

	/**
	 * Set by setError when any field fails; reset at the start of every login attempt.
	 */
	private boolean mCancel;
	/**
	 * The first field that failed validation, focused when login is cancelled.
	 */
	private View mFocusView;
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	private void init() {
		initToolbar();
		initViews();
		initAd();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar bar = getSupportActionBar();
		if (bar != null)
			bar.setDisplayHomeAsUpEnabled(true);
	}

	private void initViews() {
		mUsernameET = (EditText) findViewById(R.id.username);
		mPasswordET = (EditText) findViewById(R.id.password);
		Button loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});
		initSignUpButton();
		initForgotPasswordTV();
		mProgressBarRL = (RelativeLayout) findViewById(R.id.progress_bar_relative_layout);
		// As a clickable overlay it consumes taps while a request runs, so the form below cannot
		// be used.
		mProgressBarRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "mProgressBarRL clicked.");
			}

		});
	}

	private void initSignUpButton() {
		Button signUpButton = (Button) findViewById(R.id.sign_up);
		signUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						SignUpActivity.class));
			}

		});
	}

	private void initForgotPasswordTV() {
		TextView forgotPasswordTV = (TextView) findViewById(R.id.forgot_password);
		forgotPasswordTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment dialog = new ForgotPasswordDialogFragment();
				dialog.show(getSupportFragmentManager(),
						"ForgotPasswordDialogFragment");
			}

		});
	}

	private void login() {
		Log.i(TAG, "Entered login().");

		// Reset errors.
		resetErrors();

		// Get values using method
		getValues();

		// Check for valid values
		validateValues();

		// Only an empty username blocks submission; the password is sent as entered.
		if (mCancel) {
			Log.e(TAG, "Errors in form fields.");
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			mFocusView.requestFocus();
		} else {
			Log.d(TAG, "All values are valid.");

			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			mProgressBarRL.setVisibility(View.VISIBLE);

			// Call Parse method with the given valid values
			actualLogin();
		}
	}

	private void actualLogin() {
		// The progress overlay is hidden first in both outcomes. On failure Parse's message is
		// toasted. On success the current user is stored in Utils.parseUser, then either the
		// loaded interstitial is shown, and its close listener opens the games screen, or the
		// games screen opens directly.
		ParseUser.logInInBackground(mUsername, mPassword,
				new LogInCallback() {
					public void done(ParseUser user, ParseException e) {
						Log.d(TAG, "Login process is done.");
						mProgressBarRL.setVisibility(View.GONE);
						if (e != null) {
							Log.e(TAG, "Error with Login.");
							Toast.makeText(getApplicationContext(),
									e.getMessage(), Toast.LENGTH_LONG).show();
						} else {
							Log.i(TAG, "Successfully logged in.");
							Utils.parseUser = ParseUser.getCurrentUser();
							if (mInterstitialAd.isLoaded()) {
								mInterstitialAd.show();
							} else {
								showGamesDispatchActivity();
							}
						}
					}
				});
	}

	private void showGamesDispatchActivity() {
		Intent i = new Intent(LoginActivity.this, GamesDispatchActivity.class);
		// NEW_TASK with CLEAR_TASK replaces the whole task, so Back does not return to login.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	private void resetErrors() {
		mUsernameET.setError(null);
		// Clears the focus target and the cancel flag so errors from an earlier attempt do not
		// carry over; only the username error is reset, the one field validateValues checks.
		mFocusView = null;
		mCancel = false;
	}

	private void getValues() {
		mUsername = mUsernameET.getText().toString();
		mPassword = mPasswordET.getText().toString();
	}

	private void validateValues() {
		if (TextUtils.isEmpty(mUsername)) {
			setError(mUsernameET, getString(R.string.error_field_required));
		}
	}

	private void setError(EditText et, String errMsg) {
		et.setError(errMsg);
		// Keeps the first failing field as the focus target when several fail.
		if (mFocusView == null) {
			mFocusView = et;
		}
		mCancel = true;
	}

	private void initAd() {
		// Set Up Interstitial
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.login_activity_interstitial_ad_unit_id));

		// Request for Interstitial
		requestNewInterstitial();

		// When the fullscreen ad is closed, continue to the games screen.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// After the ad has been shown, closing it is the path to the games screen.
				showGamesDispatchActivity();
			}
		});
	}

	private void requestNewInterstitial() {
		// Skips a new request while one is still loading.
		if (!mInterstitialAd.isLoading()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean answer;
		if (item.getItemId() == android.R.id.home) {
			// Up navigates to the parent activity declared for this one.
			NavUtils.navigateUpFromSameTask(this);
			answer = true;
		} else {
			answer = super.onOptionsItemSelected(item);
		}
		return answer;
	}

	@Override
	public void onResetPasswordClick(DialogFragment dialog, String email) {
		Log.i(TAG, "Reset password.");
		// The email must be non-empty and match Patterns.EMAIL_ADDRESS before a reset is
		// requested; otherwise only an error toast appears.
		if (!TextUtils.isEmpty(email)
				&& Patterns.EMAIL_ADDRESS.matcher(email)
						.matches()) {
			// Request a password reset email.
			mProgressBarRL.setVisibility(View.VISIBLE);
			ParseUser.requestPasswordResetInBackground(email,
					new RequestPasswordResetCallback() {
						public void done(ParseException e) {
							mProgressBarRL.setVisibility(View.GONE);
							if (e == null) {
								// An email was successfully sent with reset
								// instructions.
								Toast.makeText(
										getApplicationContext(),
										R.string.password_reset_success_message,
										Toast.LENGTH_LONG).show();
							} else {
								// Something went wrong.
								Toast.makeText(getApplicationContext(),
										e.getMessage(), Toast.LENGTH_LONG)
										.show();
							}
						}
					});
		} else {
			Toast.makeText(LoginActivity.this, R.string.error_invalid_email,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancelClick(DialogFragment dialog) {
		Log.i(TAG, "Cancel reset password.");
		// Cancels the dialog opened from the forgot-password link.
		dialog.getDialog().cancel();
	}
}
