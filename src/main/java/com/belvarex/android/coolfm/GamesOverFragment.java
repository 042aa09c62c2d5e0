/*
 * Games list limited to games whose end date has passed or is now; taps are forwarded to the
 * host's OnGameOverClickListener.
 */
package com.belvarex.android.coolfm;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

public class GamesOverFragment extends GamesListFragment {

    private OnGameOverClickListener mListener;

    public static Fragment newInstance() {
        return new GamesOverFragment();
    }

    @Override
    protected void addConstraint(ParseQuery<ParseObject> query) {
        // The complement of GamesOnFragment's strict greater-than filter, checked against the
        // current time when the query is built.
        query.whereLessThanOrEqualTo(GamesActivity.END_DATE, new Date());
    }

    @Override
    protected void onGameClick(ParseObject parseObject) {
        if (mListener != null) {
            mListener.onGameOverClick(parseObject);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener; otherwise attach fails with this
            // ClassCastException naming the host.
            mListener = (OnGameOverClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnGameOverClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnGameOverClickListener {
        void onGameOverClick(ParseObject parseObject);
    }
}
