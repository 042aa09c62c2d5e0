/*
 * Shows a YouTube channel's uploads in a horizontal RecyclerView with cached thumbnails and passes
 * taps to the host activity. onCreateView sets up the ImageFetcher first, because the adapter
 * built in initViews needs it, then starts downloadPlaylist. downloadPlaylist asks
 * YouTubeUploadsRetriever for the videos and waits on the retriever's latch in a background
 * thread. When the wait ends, it shows the list, an empty-result message or a failure message on
 * the UI thread, with a retry button that calls downloadPlaylist again. Adapter clicks return
 * through onVideoClick and go to the activity, which must implement OnVideoClickListener.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belvarex.android.coolfm.adapters.YoutubeAdapter;
import com.belvarex.android.coolfm.model.YouTubeVideo;
import com.belvarex.android.coolfm.utils.ImageCache;
import com.belvarex.android.coolfm.utils.ImageFetcher;
import com.belvarex.android.coolfm.utils.Utils;
import com.belvarex.android.coolfm.utils.YouTubeUploadsRetriever;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class YoutubeFragment extends Fragment implements YoutubeAdapter.OnVideoClickListener {

  private static final String TAG = YoutubeFragment.class.getSimpleName();

  public static final String ARG_YOUTUBE_CHANNEL_ID = "youtube_channel_id";

  /**
   * Folder name for the bitmap cache.
   */
  private static final String IMAGE_CACHE_DIR = "youtube_images";

  private ImageFetcher mImageFetcher;

  private View mRootView;
  private ProgressBar mProgressBar;

  private YoutubeAdapter mAdapter;
  private String mYoutubeChannelID;

  /**
   * One retriever is reused across retries; downloadPlaylist gives it a fresh latch each time.
   */
  private YouTubeUploadsRetriever mYouTubeUploadsRetriever;
  private Button mRetryButton;


  public static Fragment newInstance(String youtubeChannelID) {
    Fragment fragment = new YoutubeFragment();
    Bundle args = new Bundle();
    args.putString(ARG_YOUTUBE_CHANNEL_ID, youtubeChannelID);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mRootView = inflater.inflate(R.layout.fragment_youtube, container, false);

    mYoutubeChannelID = getArguments().getString(ARG_YOUTUBE_CHANNEL_ID);

    initImageFetcher();

    initViews();

    // Fetch videos from YouTube channel id.
    mYouTubeUploadsRetriever = new YouTubeUploadsRetriever();
    downloadPlaylist();

    return mRootView;
  }


  /**
   * Initialize {@link ImageFetcher}
   */
  private void initImageFetcher() {

    // Thumbnail size in pixels passed to ImageFetcher, 480 by 360, a 4:3 shape.
    final int imageWidth = 480;
    final int imageHeight = 360;

    // Init image cache
    ImageCache.ImageCacheParams cacheParams =
        new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);

    cacheParams.setMemCacheSizePercent(0.1f);

    mImageFetcher = new ImageFetcher(getActivity(), imageWidth, imageHeight);
    mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    // The cache is registered with the activity's fragment manager, not this fragment's child
    // manager.
    mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
  }


  private void initViews() {

    initRetryButton();

    mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);

    // Starts empty; downloadPlaylist fills it later through setData.
    mAdapter = new YoutubeAdapter(new ArrayList<YouTubeVideo>(), mImageFetcher, this);

    RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
    // Declares that content changes do not alter the RecyclerView's own size, so it can skip
    // re-measuring on updates.
    recyclerView.setHasFixedSize(true);

    RecyclerView.LayoutManager layoutManager =
        new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);

    recyclerView.setAdapter(mAdapter);

    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        // Image work pauses only while dragging, and only when Utils.hasHoneycomb() returns false;
        // idle and settling states resume it.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          if (!Utils.hasHoneycomb())
            mImageFetcher.setPauseWork(true);
        } else {
          mImageFetcher.setPauseWork(false);
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Keeps the default behaviour; nothing extra happens per scroll step.
        super.onScrolled(recyclerView, dx, dy);
      }
    });
  }

  private void initRetryButton() {
    mRetryButton = (Button) mRootView.findViewById(R.id.retry_button);
    mRetryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Hide retry button.
        mRetryButton.setVisibility(View.GONE);
        // Attempt download.
        downloadPlaylist();
      }
    });
  }

  /**
   * Touches the progress bar directly, so it runs on the UI thread, as both its callers do.
   */
  private void downloadPlaylist() {

    mProgressBar.setVisibility(View.VISIBLE);

    // The latch is replaced before getVideos starts, so the waiting thread below uses this
    // request's latch and not an earlier one.
    mYouTubeUploadsRetriever.mLatch = new CountDownLatch(1);
    mYouTubeUploadsRetriever.getVideos(mYoutubeChannelID);

    // Captured on the UI thread so the worker keeps an Activity reference for runOnUiThread and
    // the toasts.
    final Activity activity = getActivity();
    new Thread(new Runnable() {
      @Override
      public void run() {

        try {
          // await() has no timeout, so this worker waits until the latch count reaches zero.
          mYouTubeUploadsRetriever.mLatch.await();
          final List<YouTubeVideo> youTubeVideos = mYouTubeUploadsRetriever.getYouTubeVideos();

          // null is handled as a failed download and an empty list as a success with nothing to
          // show; both paths show the retry button.
          if (youTubeVideos != null) { // successful
            Log.d(TAG, "youTubeUploadsRetriever count: " + youTubeVideos.size() + ".");

            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                mProgressBar.setVisibility(View.GONE);

                if (youTubeVideos.size() > 0) {
                  mAdapter.setData(youTubeVideos);
                } else {
                  Toast.makeText(activity, "There are no videos, try again by pressing" +
                      " \"Retrieve\" button.", Toast.LENGTH_SHORT).show();

                  mRetryButton.setVisibility(View.VISIBLE);
                }
              }
            });
          } else {
            Log.e(TAG, "Uploads retrieval FAILED.");

            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Could not download videos, try again " +
                    "by pressing \"Retrieve\" button.", Toast.LENGTH_SHORT).show();

                mRetryButton.setVisibility(View.VISIBLE);
              }
            });
          }
        } catch (InterruptedException e) {
          // On interruption no UI update is posted.
          e.printStackTrace();
        }
      }
    }).start();
  }


  // region Fragment lifecycle methods

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The cast fails fast at attach time and is rethrown with a message naming the activity.
      mListener = (OnVideoClickListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnVideoClickListener");
    }
  }

  /**
   * Only logs; the channel is not reloaded here.
   */
  public void reloadYoutube(String newQuery) {
    Log.i(TAG, "reloadYoutube for " + newQuery);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }
  // endregion


  private OnVideoClickListener mListener;

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  public interface OnVideoClickListener {
    void onVideoClick(String videoId);
  }

  /**
   * The fragment is itself the adapter's listener and relays each click to the activity, dropping
   * it while detached.
   */
  @Override
  public void onVideoClick(String videoId) {
    if (mListener != null) {
      mListener.onVideoClick(videoId);
    }
  }
}
