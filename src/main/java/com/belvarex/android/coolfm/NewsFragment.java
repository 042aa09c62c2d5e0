/*
 * Shows a list of news items fetched through NewsReader, and swaps between a progress bar, a retry
 * button, the list and a permission prompt. Creating the view wires the widgets and a local
 * broadcast receiver. On Marshmallow and later, loading starts at once only if external storage
 * read/write permission is already held. A permission result arriving in
 * onRequestPermissionsResult is rebroadcast as a granted or denied action, and the receiver turns
 * that into a visibility switch and, on grant, a load. Loading builds the ImageFetcher first and
 * then requests the news; the lifecycle callbacks pause, flush and close that fetcher and
 * unregister the receiver.
 */
package com.belvarex.android.coolfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvarex.android.coolfm.adapters.NewsAdapter;
import com.belvarex.android.coolfm.model.News;
import com.belvarex.android.coolfm.utils.ImageCache;
import com.belvarex.android.coolfm.utils.ImageFetcher;
import com.belvarex.android.coolfm.utils.NewsReader;
import com.belvarex.android.coolfm.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of news items.
 */
public class NewsFragment extends Fragment implements NewsAdapter.OnItemClickListener {

    /**
     * Three mutually exclusive screen states handled by show(), which makes one of the progress
     * bar, retry button and list visible and hides the other two.
     */
    private enum ViewToShow {
        NEWS, RETRY, PROGRESS
    }

    private static final String TAG = NewsFragment.class.getSimpleName();

    /**
     * Root view from inflation; every other view field is looked up inside it, so it must be set
     * before initViews runs.
     */
    private RelativeLayout mMainView;
    /**
     * The receiver toggles this layout and mContentRL against each other: one visible, the other
     * gone.
     */
    private RelativeLayout mPermitRL;
    private RelativeLayout mContentRL;
    private Button mRetryButton;
    private ProgressBar mProgressBar;
    private RecyclerView mNewsRV;

    /**
     * Replaced by the list from a successful fetch; onItemClick indexes into it, so it must hold
     * the same items the adapter was given.
     */
    private List<News> mNewsList;
    private NewsAdapter mAdapter;

    /**
     * Directory name handed to ImageCacheParams for the thumbnail cache.
     */
    private static final String IMAGE_CACHE_DIR = "news_thumbs";
    /**
     * Stays null until initNews runs, which is why the scroll listener and the lifecycle methods
     * check it before use.
     */
    private ImageFetcher mImageFetcher;

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "Entered onCreateView()");

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mMainView =
                (RelativeLayout) inflater.inflate(R.layout.fragment_news_items_list, container, false);

        // Must come after mMainView is assigned, since every lookup in initViews goes through it.
        init();

        return mMainView;
    }

    /**
     * Checks if Android version of device is greater than or equals Marshmallow or not.
     * In case of Marshmallow, the news are loaded only if read and write external storage
     * permission is already granted.
     */
    private void init() {
        initViews();
        // Registered before any permission request can be answered, so the rebroadcast grant or
        // denial always has a listener.
        initBroadcastReceiver();

        // Below Marshmallow, permissions are granted at install, so news is loaded directly; on
        // newer versions without permission nothing is loaded here and the receiver waits for a
        // grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Utils.hasReadAndWriteExternalStoragePermission(getActivity())) {
                initNews();
            }
        } else {
            initNews();
        }
    }

    private void initViews() {
        mPermitRL = (RelativeLayout) mMainView.findViewById(R.id.permitRelativeLayout);
        initPermit();

        mContentRL = (RelativeLayout) mMainView.findViewById(R.id.contentRelativeLayout);
        mProgressBar = (ProgressBar) mMainView.findViewById(R.id.progress_bar);
        // All three views used by show() are assigned here, before initNews can first call show().
        initRetryButton();
        initNewsRV();
    }

    @SuppressWarnings("ConstantConditions")
    private void initPermit() {
        Button permitButton = (Button) mMainView.findViewById(R.id.permit);
        permitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is the one onRequestPermissionsResult checks before
                // rebroadcasting the outcome.
                Utils.requestWriteExternalStoragePermission(getActivity(), MainActivity.REQUEST_READ_WRITE_EXTERNAL_STORAGE);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void initRetryButton() {
        mRetryButton = (Button) mMainView.findViewById(R.id.retry_button);
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry re-runs only the fetch; the ImageFetcher built earlier by initNews is
                // reused.
                getNews();
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void initNewsRV() {
        mNewsRV = (RecyclerView) mMainView.findViewById(R.id.news_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mNewsRV.setLayoutManager(layoutManager);
        // The adapter starts with this empty list; a successful fetch later swaps in a new list
        // through setData.
        mNewsList = new ArrayList<>();
        //noinspection ConstantConditions
        mAdapter = new NewsAdapter(this, mNewsList);
        mNewsRV.setAdapter(mAdapter);
        mNewsRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image work is paused while the user drags only when Utils.hasHoneycomb() is
                // false; settling or idle always resumes it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!Utils.hasHoneycomb() && mImageFetcher != null) {
                        mImageFetcher.setPauseWork(true);
                    }
                } else {
                    if (mImageFetcher != null) {
                        mImageFetcher.setPauseWork(false);
                    }
                }

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initBroadcastReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter filter = new IntentFilter();
        // These two custom actions match exactly the intents sent from onRequestPermissionsResult.
        filter.addAction("com.belvarex.android.coolfm.READ_WRITE_GRANTED");
        filter.addAction("com.belvarex.android.coolfm.READ_WRITE_DENIED");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.belvarex.android.coolfm.READ_WRITE_GRANTED")) {
                    Log.i(TAG, "Read and write GRANTED");
                    mPermitRL.setVisibility(View.GONE);
                    mContentRL.setVisibility(View.VISIBLE);
                    // A grant both reveals the content area and starts the first load, building
                    // the fetcher and fetching news.
                    initNews();
                } else if (intent.getAction().equals("com.belvarex.android.coolfm.READ_WRITE_DENIED")) {
                    Log.e(TAG, "Read and write DENIED");
                    mPermitRL.setVisibility(View.VISIBLE);
                    mContentRL.setVisibility(View.GONE);
                }
            }
        };

        // Paired with the unregister call in onDestroyView, so each created view holds one
        // registration.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    private void initNews() {
        initImageFetcher();
        getNews();
    }

    private void initImageFetcher() {
        Log.i(TAG, "Entered init()");

        // The longer screen side, divided by four, becomes the image size. For example, on a
        // 1080x1920 display maxSize is 1920 and longest is 480.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int maxSize = (height > width) ? height : width;

        int longest = maxSize / 4;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);

        // The memory cache takes the share of memory given by the Utils constant.
        cacheParams.setMemCacheSizePercent(Utils.GENERIC_MEMORY_CACHE_SIZE_PERCENT);
        mImageFetcher = new ImageFetcher(getActivity(), longest);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        // The cache is attached through the activity's fragment manager.
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    }

    private void getNews() {
        if (Utils.isNetworkAvailable(getActivity())) {
            // The progress bar is shown before the asynchronous request; success or failure later
            // replaces it with the list or the retry button.
            show(ViewToShow.PROGRESS);

            NewsReader newsReader = new NewsReader();
            newsReader.getNews(new NewsReader.NewsReaderCallback() {
                @Override
                public void success(List<News> newsList) {
                    // The reference is replaced, not copied, so onItemClick reads the same list
                    // passed to setData.
                    mNewsList = newsList;
                    show(ViewToShow.NEWS);
                    mAdapter.setData(mNewsList);
                }

                @Override
                public void failure(String error) {
                    Log.e(TAG, error);
                    mProgressBar.setVisibility(View.GONE);
                    // Failure leaves the user with the retry button and the error text shown as a
                    // long toast.
                    show(ViewToShow.RETRY);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Without a network no request is made; the retry button appears immediately with a
            // short toast.
            show(ViewToShow.RETRY);
            Toast.makeText(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT).show();
        }
    }

    private void show(ViewToShow viewToShow) {
        switch (viewToShow) {
            case NEWS:
                mProgressBar.setVisibility(View.GONE);
                mRetryButton.setVisibility(View.GONE);
                mNewsRV.setVisibility(View.VISIBLE);
                break;

            case RETRY:
                mProgressBar.setVisibility(View.GONE);
                mNewsRV.setVisibility(View.GONE);
                mRetryButton.setVisibility(View.VISIBLE);
                break;

            case PROGRESS:
                mRetryButton.setVisibility(View.GONE);
                mNewsRV.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImageFetcher != null) {
            // Undoes the exit-early flag set in onPause so image loading runs again.
            mImageFetcher.setExitTasksEarly(false);
        }

        if (mAdapter != null) {
            // Rebinds all rows when the fragment comes back to the foreground.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void reloadNews(String newsRSSLink) {
        Log.i(TAG, "reloadNews from " + newsRSSLink);
    }

    public ImageFetcher getImageFetcher() {
        return this.mImageFetcher;
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
        // The clicked position indexes mNewsList, and the News item travels to NewsDetailsActivity
        // as the "news" extra.
        intent.putExtra("news", mNewsList.get(position));
        getActivity().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only this request code is handled here; any other goes to the superclass.
        if (requestCode == MainActivity.REQUEST_READ_WRITE_EXTERNAL_STORAGE) {
            Log.i(TAG, "Received response for Read and Write to external storage permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "READ and WRITE permission has now been granted. Showing preview.");
                // The views are not changed here; the broadcast lets mReceiver perform the switch
                // and the load.
                mLocalBroadcastManager.sendBroadcast(new Intent("com.belvarex.android.coolfm.READ_WRITE_GRANTED"));
            } else {
                Log.e(TAG, "READ and WRITE permission was DENIED.");
                mLocalBroadcastManager.sendBroadcast(new Intent("com.belvarex.android.coolfm.READ_WRITE_DENIED"));
            }
        } else {
            // Unrelated request codes get default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            // Work is unpaused and flagged to exit early, so pending tasks finish fast while the
            // fragment is not visible, then the cache is flushed.
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made in initBroadcastReceiver during view creation.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            // The cache is closed only when a fetcher was ever built, i.e. after a load began.
            mImageFetcher.closeCache();
        }
    }

}
