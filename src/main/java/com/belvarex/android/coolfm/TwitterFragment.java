/*
 * Lists one Twitter user's timeline in a ListFragment, with pull-to-refresh. The screen name comes
 * from the arguments bundle that newInstance fills. The timeline is loaded lazily the first time
 * setUserVisibleHint reports the fragment visible. getUserTimeline builds the adapter, sets
 * mTweetsDownloaded so later visibility changes do not rebuild it, and only then creates the
 * refresh listener, which calls adapter.refresh and clears the spinner on both outcomes.
 */
package com.belvarex.android.coolfm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

public class TwitterFragment extends ListFragment {

  private static final String TAG = TwitterFragment.class.getSimpleName();

  public static final String ARG_TWITTER_SCREEN_NAME = "twitter_screen_name";
  private String mTwitterScreenName;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;

  /**
   * Stops the adapter being rebuilt each time the tab becomes visible; it is per instance, so a
   * new fragment instance loads again.
   */
  private boolean mTweetsDownloaded;

  public TwitterFragment() {}

  public static Fragment newInstance(String twitterScreenName) {
    Fragment fragment = new TwitterFragment();
    Bundle args = new Bundle();
    args.putString(ARG_TWITTER_SCREEN_NAME, twitterScreenName);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mTwitterScreenName = getArguments().getString(ARG_TWITTER_SCREEN_NAME);

    View view = inflater.inflate(R.layout.fragment_twitter, container, false);

    mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
    mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
        R.color.swipe_color_3, R.color.swipe_color_4);
    // mOnRefreshListener is only assigned in getUserTimeline, so before the first load this passes
    // null and a swipe does nothing until getUserTimeline registers the listener.
    mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

    return view;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // Only becoming visible matters; being hidden does nothing.
    if(isVisibleToUser) {
      Log.d(TAG, TAG + " is now visible to user.");

      if (!mTweetsDownloaded) { // Initial load.
        getUserTimeline();
      }
    }
  }

  /**
   * Load data into ListFragment upon user tapping to it in corresponding tab index.
   */
  private void getUserTimeline() {

    Toast.makeText(getActivity(), "Loading tweets", Toast.LENGTH_SHORT).show();

    UserTimeline userTimeline = new UserTimeline.Builder()
        .screenName(mTwitterScreenName)
        .build();

    // The adapter pages through the user timeline itself; mActionCallback gets the results of
    // actions taken on tweets in the list, which are only logged.
    final TweetTimelineListAdapter adapter = new TweetTimelineListAdapter.Builder(getActivity())
        .setTimeline(userTimeline)
        .setOnActionCallback(mActionCallback)
        .build();

    setListAdapter(adapter);

    // Set flag to true to avoid unnecessary fetches on next tap on corresponding tab index.
    mTweetsDownloaded = true;

    // Captures this adapter, so a refresh reloads the same timeline.
    mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        Log.i(TAG, "onRefresh called from SwipeRefreshLayout");

        // The spinner stays on until one of the two callbacks clears it, so both paths reset it.
        mSwipeRefreshLayout.setRefreshing(true);

        adapter.refresh(new Callback<TimelineResult<Tweet>>() {
          @Override
          public void success(Result<TimelineResult<Tweet>> result) {
            mSwipeRefreshLayout.setRefreshing(false);
          }

          @Override
          public void failure(TwitterException exception) {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "Twitter refresh failed", Toast.LENGTH_SHORT).show();
          }
        });
      }
    };
    // Registers again because onCreateView passed whatever mOnRefreshListener held at that earlier
    // time.
    mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
  }

  /**
   * Only logs; mTwitterScreenName is not changed here.
   */
  public void reloadTwitter(String newQuery) {
    Log.i(TAG, "reloadTwitter() with screen name " + newQuery);
  }

  /**
   * A field initialiser, so it exists from construction, before getUserTimeline hands it to the
   * adapter builder.
   */
  final Callback<Tweet> mActionCallback = new Callback<Tweet>() {
    @Override
    public void success(Result<Tweet> result) {
      Log.i(TAG, "mActionCallback Success!");
    }

    @Override
    public void failure(TwitterException exception) {
      Log.e(TAG, "mActionCallback Failure!");
    }
  };
}
