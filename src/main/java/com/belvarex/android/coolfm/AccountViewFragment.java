/*
 * Shows the signed-in Parse user's profile fields read-only and passes the logout, edit and
 * delete-account taps to the host activity. onCreateView inflates the layout, initData copies the
 * current user's fields into members, and initViews writes them into the text views, so initData
 * must run first. The host is captured as the listener in onAttach and cleared in onDetach, and
 * every tap handler calls through that reference.
 */
package com.belvarex.android.coolfm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseUser;

public class AccountViewFragment extends Fragment {

    /**
     * Root of the inflated layout; every findViewById lookup goes through it, so it must be set
     * before initViews runs.
     */
    private View mRootView;

    /**
     * Profile values copied from the current user; any of them is null when that field is unset,
     * and initViews then shows an empty string instead.
     */
    private String mFirstName;
    private String mLastName;
    private String mUsername;
    private String mEmail;
    private String mPhone;

    private OnViewInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_account_view, container, false);

        initData();
        initViews();

        return mRootView;
    }

    private void initData() {
        // Requires a signed-in user, since the returned user is dereferenced directly.
        ParseUser parseUser = ParseUser.getCurrentUser();
        // Custom columns are read under the key constants declared in SignUpActivity, so they must
        // match the keys the account was written with.
        mFirstName = parseUser.getString(SignUpActivity.FIRST_NAME);
        mLastName = parseUser.getString(SignUpActivity.LAST_NAME);
        mUsername = parseUser.getUsername();
        mEmail = ParseUser.getCurrentUser().getEmail();
        mPhone = parseUser.getString(SignUpActivity.PHONE);
    }

    private void initViews() {

        TextView firstNameTV = (TextView) mRootView.findViewById(R.id.first_name);
        firstNameTV.setText(mFirstName != null ? mFirstName : "");

        TextView lastNameTV = (TextView) mRootView.findViewById(R.id.last_name);
        lastNameTV.setText(mLastName != null ? mLastName : "");

        TextView usernameTV = (TextView) mRootView.findViewById(R.id.username);
        usernameTV.setText(mUsername != null ? mUsername : "");

        TextView emailTV = (TextView) mRootView.findViewById(R.id.email);
        emailTV.setText(mEmail != null ? mEmail : "");

        TextView phoneTV = (TextView) mRootView.findViewById(R.id.phone);
        phoneTV.setText(mPhone != null ? mPhone : "");

        initLogoutButton();
        initEditButton();

        initDeleteAccountTV();
    }

    private void initLogoutButton() {
        Button logoutButton = (Button) mRootView.findViewById(R.id.logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null between onDetach and the next onAttach, so taps in that
                // window do nothing.
                if (mListener != null) {
                    mListener.onLogout();
                }
            }
        });
    }

    private void initEditButton() {
        Button editButton = (Button) mRootView.findViewById(R.id.edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onViewEdit();
                }
            }
        });
    }

    private void initDeleteAccountTV() {
        TextView deleteAccountTV = (TextView) mRootView.findViewById(R.id.delete_account);
        deleteAccountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeleteAccount();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnViewInteractionListener; otherwise the failed
            // cast is rethrown with a message naming the context.
            mListener = (OnViewInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnViewInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment does not keep it after detaching.
        mListener = null;
    }

    /**
     * Callbacks the host activity implements to carry out the three account actions offered here.
     */
    public interface OnViewInteractionListener {
        void onLogout();
        void onViewEdit();
        void onDeleteAccount();
    }
}
