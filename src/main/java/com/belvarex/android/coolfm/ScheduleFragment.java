/*
 * Shows a schedule one day at a time, swapping a child DayFragment into the day frame and updating
 * the heading and the prev/next arrows. The schedule map is loaded on a background thread into a
 * static field, so it outlives this fragment and is shared by every instance, which lets a
 * recreated fragment skip reloading. mCurrentDay is an index that getDayString turns into a map
 * key. The arrow clicks, the restore path and the first load all display through showDayFragment.
 * The host activity must implement OnShareListener, or onAttach throws.
 */
package com.belvarex.android.coolfm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarex.android.coolfm.model.ScheduleDay;
import com.belvarex.android.coolfm.utils.ScheduleUtil;

import java.util.Map;

public class ScheduleFragment extends Fragment {

  private static final String TAG = ScheduleFragment.class.getSimpleName();

  /**
   * Set in onAttach to the host activity and cleared in onDetach, which is why onButtonPressed
   * checks it for null.
   */
  private OnShareListener mListener;
  /**
   * A Handler built with no Looper binds to the creating thread, normally the main thread, so
   * runnables posted from LoadScheduleTask touch views there.
   */
  private final Handler mHandler = new Handler();
  private View mRootView;
  private RelativeLayout mMainRL;
  private ProgressBar mProgressBar;
  private ImageView mPrev;
  private ImageView mNext;
  private TextView mDay;
  /**
   * Index fed to getDayString (0 to 3). Arrow clicks move it by one, and setNavButtons hides an
   * arrow at either end.
   */
  private int mCurrentDay = 0;
  /**
   * Static so the loaded map survives fragment recreation; it is written by the loader thread and
   * read on the UI thread, keyed by the lowercase strings from getDayString.
   */
  public static Map<String, ScheduleDay> mSchedule;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mRootView = inflater.inflate(R.layout.fragment_schedule, container, false);

    initViews();

    return mRootView;
  }

  private void initViews() {
    mMainRL = (RelativeLayout) mRootView.findViewById(R.id.main);
    mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);


    mPrev = (ImageView) mRootView.findViewById(R.id.prev);
    mPrev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pre-decrement, so the lookup uses the new index; the prev arrow is only enabled while
        // mCurrentDay > 0, which keeps the index from dropping below 0.
        String day = getDayString(--mCurrentDay);
        showDayFragment(mSchedule.get(day).getDay());
      }
    });
    mNext = (ImageView) mRootView.findViewById(R.id.next);
    mNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The next arrow is only enabled while mCurrentDay < mSchedule.size() - 1, so with four
        // entries the index stops at 3.
        String day = getDayString(++mCurrentDay);
        showDayFragment(mSchedule.get(day).getDay());
      }
    });

    mDay = (TextView) mRootView.findViewById(R.id.day);
  }

  /**
   * Maps an index to a schedule key: 0 monday, 1 friday, 2 saturday, 3 sunday; any other value,
   * including negatives, falls back to monday.
   */
  private String getDayString(int day) {

    String dayString;

    switch (day) {
      case 0 :
        dayString = "monday";
        break;
      case 1:
        dayString = "friday";
        break;
      case 2:
        dayString = "saturday";
        break;
      case 3:
        dayString = "sunday";
        break;
      default:
        dayString = "monday";
    }
    return dayString;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // A fresh start, or a restore where the static map is gone, triggers a load; otherwise the
    // current index is shown at once from the cached map.
    if (savedInstanceState == null || mSchedule == null) {
      new Thread(new LoadScheduleTask()).start();
    } else {
      showDayFragment(mSchedule.get(getDayString(mCurrentDay)).getDay());
      mProgressBar.setVisibility(View.GONE);
      mMainRL.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The string is both handed to DayFragment and used for the heading, e.g. "monday" becomes
   * "Monday - Thursday" and "friday" becomes "Friday".
   */
  private void showDayFragment(String day) {

    Fragment fragment = DayFragment.newInstance(day);

    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.day_frame, fragment);
    // Allowing state loss lets this run from the Handler post or a click even after the host saved
    // its state; such a change can be lost on restore.
    fragmentTransaction.commitAllowingStateLoss();

    String dayCapitalizedFirstLetter;
    if (day.equals("monday")) {
      dayCapitalizedFirstLetter = "Monday - Thursday";
    }
    else{
      // Upper-cases only the first character; substring(0, 1) throws on an empty string.
      dayCapitalizedFirstLetter = day.substring(0, 1).toUpperCase() + day.substring(1);
    }

    mDay.setText(dayCapitalizedFirstLetter);

    setNavButtons();
  }

  /**
   * INVISIBLE rather than GONE keeps the hidden arrow's space so the layout does not shift, and
   * setEnabled also blocks its clicks.
   */
  private void setNavButtons() {

    boolean prevEnabled = mCurrentDay > 0;
    if (prevEnabled) {
      mPrev.setVisibility(View.VISIBLE);
    }
    else{
      mPrev.setVisibility(View.INVISIBLE);
    }
    mPrev.setEnabled(prevEnabled);

    // Reads mSchedule, so this only works once the map has been loaded.
    boolean nextEnabled = mCurrentDay < mSchedule.size() - 1;
    if (nextEnabled) {
      mNext.setVisibility(View.VISIBLE);
    }
    else{
      mNext.setVisibility(View.INVISIBLE);
    }
    mNext.setEnabled(nextEnabled);
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  public interface OnShareListener {
    public void OnShare(String shareType, int databaseKey);
  }

  /**
   * Forwards to the host activity and does nothing while detached.
   */
  public void onButtonPressed(String shareType, int databaseKey) {
    if (mListener != null) {
      mListener.OnShare(shareType, databaseKey);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The cast fails fast at attach time and is rethrown with a message naming the activity.
      mListener = (OnShareListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnShareListener");
    }
  }

  /**
   * Only logs the query; the schedule is not reloaded here.
   */
  public void reloadSchedule(String newQuery) {
    Log.i(TAG, "Load schedule for station " + newQuery);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }


  /**
   * Runs off the main thread to fetch the map, then posts the first display back through mHandler.
   */
  private class LoadScheduleTask implements Runnable {

    @Override
    public void run() {

      // Writes the static field directly, so other instances see the new map as well.
      mSchedule = ScheduleUtil.getSchedule(getActivity());

      if (mSchedule != null) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            // The fragment may have been removed while loading; in that case the view updates are
            // skipped.
            if (!isAdded()) {
              return;
            }
            // Starts on the "monday" key, which is what index 0 maps to in getDayString.
            showDayFragment(mSchedule.get("monday").getDay());
            mProgressBar.setVisibility(View.GONE);
            mMainRL.setVisibility(View.VISIBLE);
          }
        });
      } else {
        // On failure the progress bar stays visible, the main layout stays hidden, and no retry is
        // scheduled.
        Log.e(TAG, "Error loading schedule.");
      }
    }
  }
}
