/*
 * Support contact form with name, email and message fields. Send runs resetErrors, getValues and
 * validateValues, which share mCancel and mFocusView. If any field failed, the first failed field
 * gets focus; otherwise an email intent to the support address is built from the three values and
 * offered through a chooser. The toolbar's Up button returns to the parent activity.
 */
package com.belvarex.android.coolfm;

import android.content.Intent;
import android.net.Uri;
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

public class SupportActivity extends AppCompatActivity {

    private static final String TAG = SupportActivity.class.getSimpleName();

    private EditText mNameET;
    private EditText mEmailET;
    private EditText mMessageET;

    private String mName;
    private String mEmail;
    private String mMessage;

    /**
     * True once any field fails in the current pass; resetErrors clears it before each check.
     */
    private boolean mCancel;
    private View mFocusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        init();
    }

    private void init() {
        initToolbar();
        initViews();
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
        mNameET = (EditText) findViewById(R.id.name);
        mEmailET = (EditText) findViewById(R.id.email);
        mMessageET = (EditText) findViewById(R.id.message);

        Button sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendForm();
            }
        });
    }

    private void sendForm() {
        resetErrors();
        getValues();
        validateValues();
        if (mCancel) {
            // mFocusView is non-null whenever mCancel is true, because setError sets the focus
            // view before it sets the flag.
            mFocusView.requestFocus();
        } else {
            Log.d(TAG, "All values are valid.");
            composeMessage();
        }
    }

    private void resetErrors() {
        mNameET.setError(null);
        mEmailET.setError(null);
        mMessageET.setError(null);

        mFocusView = null;
        // Reset on each tap so that an error from an earlier attempt cannot block a valid send.
        mCancel = false;
    }

    private void getValues() {
        mName = mNameET.getText().toString();
        mEmail = mEmailET.getText().toString();
        mMessage = mMessageET.getText().toString();
    }

    private void validateValues() {
        // Check for a valid name.
        if (TextUtils.isEmpty(mName)) {
            setError(mNameET, getString(R.string.error_field_required));
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            setError(mEmailET, getString(R.string.error_field_required));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            setError(mEmailET, getString(R.string.error_invalid_email));
        }

        // Check for a valid message.
        if (TextUtils.isEmpty(mMessage)) {
            setError(mMessageET, getString(R.string.error_field_required));
        }
    }

    private void setError(EditText et, String errMsg) {
        et.setError(errMsg);

        // Keeps the first failed field in check order: name, then email, then message. For
        // example, an empty name and a bad email give focus to name.
        if (mFocusView == null) {
            mFocusView = et;
        }

        mCancel = true;
    }

    private void composeMessage() {
        Log.i(TAG, "Entered composeMessage()");
        // ACTION_SENDTO with a mailto URI limits the receivers to apps that handle email
        // addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", new String[] {mName, mEmail, mMessage}));
        // createChooser shows a picker each time, titled with action_send_email, instead of going
        // straight to a default app.
        startActivity(Intent.createChooser(intent, getText(R.string.action_send_email)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
