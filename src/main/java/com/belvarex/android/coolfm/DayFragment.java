/*
 * Lists one day's shows. newInstance stores the day name in the fragment arguments, and
 * onCreateView looks it up in the static ScheduleFragment.mSchedule to build the list adapter.
 */
package com.belvarex.android.coolfm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvarex.android.coolfm.adapters.ScheduleDayAdapter;

public class DayFragment extends Fragment {

    private static final String TAG = DayFragment.class.getSimpleName();
    private static final String ARG_DAY = "day";

    private ListView mListView;

    /**
     * Keeping the day in the arguments lets the system recreate the fragment with the same day
     * after a restart.
     */
    public static Fragment newInstance(String day) {
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DAY, day);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ListView) inflater.inflate(R.layout.fragment_day, container, false);
        initViews();

        return mListView;
    }

    private void initViews() {
        String day = getArguments().getString(ARG_DAY);
        Log.i(TAG, "Showing schedule of " + day);
        // ScheduleFragment.mSchedule must already hold an entry for this day by the time the view
        // is built; otherwise getShows is called on nothing and throws.
        mListView.setAdapter(new ScheduleDayAdapter(ScheduleFragment.mSchedule.get(day).getShows(), getActivity()));
    }
}
