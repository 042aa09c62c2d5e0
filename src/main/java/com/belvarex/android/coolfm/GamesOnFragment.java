/*
 * Games list limited to games whose end date is still in the future; taps are forwarded to the
 * host activity's OnGameOnClickListener.
 */
package com.belvarex.android.coolfm;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

public class GamesOnFragment extends GamesListFragment {

    private OnGameOnClickListener mListener;

    public static Fragment newInstance() {
        return new GamesOnFragment();
    }

    @Override
    protected void addConstraint(ParseQuery<ParseObject> query) {
        // Strictly later than the moment the query is built. GamesOverFragment uses
        // less-than-or-equal on the same field, so the two filters split at the same kind of
        // boundary.
        query.whereGreaterThan(GamesActivity.END_DATE, new Date());
    }

    @Override
    protected void onGameClick(ParseObject parseObject) {
        // Taps after detach are ignored, because mListener is null then.
        if (mListener != null) {
            mListener.onGameOnClick(parseObject);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnGameOnClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnGameOnClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnGameOnClickListener {
        void onGameOnClick(ParseObject parseObject);
    }
}
