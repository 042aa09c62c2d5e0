/*
 * Shows a twenty-row chart list in a RecyclerView. onCreateView inflates the layout and init
 * builds the rows locally: songs numbered 1 to 20 and titled with their number, with one marked as
 * a favourite. The progress bar is hidden just before the adapter is attached, since the list is
 * ready at once.
 */
package com.belvarex.android.coolfm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvarex.android.coolfm.adapters.CoolBest20Adapter;
import com.belvarex.android.coolfm.model.CoolBest20Song;

import java.util.ArrayList;
import java.util.List;

public class CoolBest20Fragment extends Fragment {

    private static final String TAG = CoolBest20Fragment.class.getSimpleName();
    /**
     * Backing list handed to the adapter; it is rebuilt each time the view is created.
     */
    private List<CoolBest20Song> mCoolBest20Songs;

    RelativeLayout mMainView;
    private RecyclerView mCoolBest20RV;
    private CoolBest20Adapter mAdapter;
    private ProgressBar mProgressBar;

    /**
     * Empty public constructor the framework needs to re-create the fragment.
     */
    public CoolBest20Fragment() {}

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "Entered onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "Entered onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "Entered onCreateView()");
        mMainView = (RelativeLayout) inflater.inflate(R.layout.fragment_cool_best_20, container, false);
        init();

        return mMainView;
    }

    private void init() {
        Log.i(TAG, "Entered init()");

        initViews();
    }

    private void initViews() {
        mProgressBar = (ProgressBar) mMainView.findViewById(R.id.progress_bar);
        initCoolBest20RV();
    }

    private void initCoolBest20RV() {
        mCoolBest20RV = (RecyclerView) mMainView.findViewById(R.id.cool_best_20_recycler_view);

        // LinearLayoutManager defaults to a vertical list.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mCoolBest20RV.setLayoutManager(layoutManager);

        mCoolBest20Songs = new ArrayList<>();
        // Loop runs from 1 to 20 inclusive, so positions and titles start at 1, such as "Song
        // Title 1".
        for (int i = 1; i <= 20; i++) {
            mCoolBest20Songs.add(new CoolBest20Song(i, "Song Title " + i, false));
        }
        // Index 2 is the third entry, so "Song Title 3" starts out as a favourite.
        mCoolBest20Songs.get(2).setFavourite(true);

        mAdapter = new CoolBest20Adapter(getActivity(), mCoolBest20Songs);
        mProgressBar.setVisibility(View.GONE);
        mCoolBest20RV.setAdapter(mAdapter);

    }

}
