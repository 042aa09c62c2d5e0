/*
 * Edit form for the current user's first name, last name, email and phone. The fields are filled
 * from ParseUser.getCurrentUser() when the view is created. Save runs resetErrors, getValues and
 * validateValues in that order, and these share mFocusView and mCancel. Only when no field failed
 * does it write the values to the user and save in the background; on success the fragment pops
 * itself off the back stack.
 */
package com.belvarex.android.coolfm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class AccountEditFragment extends Fragment {

    private static final String TAG = AccountEditFragment.class.getSimpleName();

    private View mRootView;

    private EditText mFirstNameET;
    private EditText mLastNameET;
    private EditText mEmailET;
    private EditText mPhoneET;

    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPhone;

    /**
     * The first field that failed in the current validation pass; it gets focus so the user lands
     * on the earliest error.
     */
    private View mFocusView;
    /**
     * Set by setError when any field fails and read by save to decide whether to save; resetErrors
     * clears it before each pass.
     */
    private boolean mCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_account_edit, container, false);
        initViews();
        return mRootView;
    }

    private void initViews() {
        // This assumes a logged-in user. If getCurrentUser() returns null, the getString calls
        // below throw.
        ParseUser parseUser = ParseUser.getCurrentUser();

        mFirstNameET = (EditText) mRootView.findViewById(R.id.first_name);
        mFirstNameET.setText(parseUser.getString(SignUpActivity.FIRST_NAME));
        mLastNameET = (EditText) mRootView.findViewById(R.id.last_name);
        mLastNameET.setText(parseUser.getString(SignUpActivity.LAST_NAME));
        mEmailET = (EditText) mRootView.findViewById(R.id.email);
        mEmailET.setText(parseUser.getEmail());
        mPhoneET = (EditText) mRootView.findViewById(R.id.phone);
        mPhoneET.setText(parseUser.getString(SignUpActivity.PHONE));

        Button saveButton = (Button) mRootView.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        Log.i(TAG, "Entered save().");
        resetErrors();
        getValues();
        validateValues();

        if (mCancel) {
            Log.e(TAG, "Errors in form fields.");
            // mFocusView is non-null here, because setError always sets it before it sets mCancel.
            mFocusView.requestFocus();
        } else {
            ParseUser parseUser = ParseUser.getCurrentUser();
            parseUser.put(SignUpActivity.FIRST_NAME, mFirstName);
            parseUser.put(SignUpActivity.LAST_NAME, mLastName);
            parseUser.setEmail(mEmail);
            parseUser.put(SignUpActivity.PHONE, mPhone);
            parseUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // The callback can arrive after the fragment is detached; getActivity() would
                    // then be null and the Toast or pop below would fail.
                    if (!isAdded())
                        return;
                    if (e != null) {
                        Log.e(TAG, "Error saving account.");
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Log.i(TAG, "Account saved.");
                        // Returns to the view fragment beneath this one, since AccountActivity
                        // added this fragment with addToBackStack.
                        getFragmentManager().popBackStack();
                    }
                }
            });
        }
    }

    private void resetErrors() {
        mFirstNameET.setError(null);
        mLastNameET.setError(null);
        mEmailET.setError(null);
        mPhoneET.setError(null);

        // Both values are cleared on each attempt; otherwise an error from an earlier tap would
        // block a save that is now valid.
        mFocusView = null;
        mCancel = false;
    }

    private void getValues() {
        mFirstName = mFirstNameET.getText().toString();
        mLastName = mLastNameET.getText().toString();
        mEmail = mEmailET.getText().toString();
        mPhone = mPhoneET.getText().toString();
    }

    private void validateValues() {
        // Every field is checked, not only up to the first failure, so all errors show at once.
        // For example, an empty last name and a bad email mark both fields, and focus goes to last
        // name because it is checked first.
        if (TextUtils.isEmpty(mFirstName)) {
            setError(mFirstNameET, getString(R.string.error_field_required));
        }

        if (TextUtils.isEmpty(mLastName)) {
            setError(mLastNameET, getString(R.string.error_field_required));
        }

        if (TextUtils.isEmpty(mEmail)) {
            setError(mEmailET, getString(R.string.error_field_required));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            setError(mEmailET, getString(R.string.error_invalid_email));
        }

        if (TextUtils.isEmpty(mPhone)) {
            setError(mPhoneET, getString(R.string.error_field_required));
        }
    }

    private void setError(EditText et, String errMsg) {
        et.setError(errMsg);
        // Keeps only the first failed field; the checks run in form order, top to bottom.
        if (mFocusView == null)
            mFocusView = et;
        mCancel = true;
    }
}
