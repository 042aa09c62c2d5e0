/*
 * Hosts an Instagram login in a WebView and, once authorized, a grid of the user's media. The
 * login URL is built once during init. authorizationRequestInit loads that URL when the page
 * becomes visible, and showView switches between the permission, login, media and retry panels.
 * AuthWebViewClient catches the redirect, stores the returned code, sets mIsAuthorized and calls
 * getInstagramMedia. getInstagramMedia waits on a worker thread for InstagramUtil's download and
 * then hands the list to InstagramAdapter on the UI thread. The WebView callbacks and
 * authorizationRequestInit share the login-loading flags, so a login page that loaded without
 * error is not requested again.
 */
package com.belvarex.android.coolfm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarex.android.coolfm.model.InstagramMedium;
import com.belvarex.android.coolfm.utils.ImageCache;
import com.belvarex.android.coolfm.utils.ImageFetcher;
import com.belvarex.android.coolfm.utils.InstagramUtil;
import com.belvarex.android.coolfm.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Shows the content of the Instagram page.
 */
@SuppressWarnings("deprecation")
public class InstagramFragment extends Fragment {

	/**
	 * Panels showView can switch to; each value picks which containers are visible.
	 */
	private enum ShowView {
		PERMIT, LOGIN, MAIN, RETRY
	}

	private static final String TAG = InstagramFragment.class.getSimpleName();
	/**
	 * Bundle key for the username passed to newInstance and read back in onCreateView.
	 */
	public static final String ARG_INSTAGRAM_USERNAME = "instagram_username";

	private WebView mWebView;
	private InstagramUtil mInstagramUtil;
	private List<InstagramMedium> mInstagramMedia;
	private InstagramAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private static final String IMAGE_CACHE_DIR = "instagram_images";

	private View mRootView;
	private String mInstagramUsername;
	private String mAuthUrlString;
	/**
	 * Authorization code cut from the redirect URL; it is passed with the username to the media
	 * download.
	 */
	private String mCode;
	private RelativeLayout mPermitRL;
	private ProgressBar mLoginProgressBar;
	private RelativeLayout mMainRL;
	private RelativeLayout mMainProgressBarRL;
	private RelativeLayout mLoginRL;
	private RelativeLayout mContentRL;
	private Button mRetryButton;

	/**
	 * Set once a code is received. After that, becoming visible no longer restarts login, and
	 * reloadInstagram may download.
	 */
	private boolean mIsAuthorized;
	/**
	 * True after the login page finished loading with no error during that load. While true,
	 * authorizationRequestInit shows the login panel without reloading the page.
	 */
	private boolean mLoginFinishedLoading;
	/**
	 * Set by the error callbacks and cleared when a page starts, so onPageFinished can tell a
	 * failed load from a good one.
	 */
	private boolean mLoginLoadFailed;

	public static Fragment newInstance(String instagramUsername) {
		Fragment f = new InstagramFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_INSTAGRAM_USERNAME, instagramUsername);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_instagram, container,
				false);
		// The username is stored before init, so the later download can use it.
		mInstagramUsername = getArguments().getString(ARG_INSTAGRAM_USERNAME);
		init();
		return mRootView;
	}

	/**
	 * The image fetcher and the auth URL are created before the views whose callbacks use them.
	 */
	private void init() {
		initImageFetcher();
		initMemberVariables();
		initViews();
	}

	private void initImageFetcher() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		// The decode size is half the longer screen side; a 1080x1920 display gives 1920 / 2 = 960
		// pixels.
		int longest = (height > width ? height : width) / 2;

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), IMAGE_CACHE_DIR);
		cacheParams
				.setMemCacheSizePercent(Utils.GENERIC_MEMORY_CACHE_SIZE_PERCENT);

		mImageFetcher = new ImageFetcher(getActivity(), longest);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);
	}

	private void initMemberVariables() {
		mInstagramUtil = new InstagramUtil(getActivity());
		String clientId = mInstagramUtil.getClientId();

		// Builds the authorization URL as a query string with the client id, redirect URI,
		// response_type=code, display=touch and a scope of likes, comments and relationships
		// joined by '+'.
		StringBuilder sb = new StringBuilder(InstagramUtil.AUTH_URL);
		sb.append("?").append(InstagramUtil.CLIENT_ID).append("=").append(clientId)
				.append("&").append(InstagramUtil.REDIRECT_URI).append("=")
				.append(InstagramUtil.REDIRECT_URI_VALUE).append("&")
				.append(InstagramUtil.RESPONSE_TYPE).append("=code").append("&")
				.append(InstagramUtil.DISPLAY).append("=touch").append("&").append(InstagramUtil.SCOPE)
				.append("=likes+comments+relationships");
		mAuthUrlString = sb.toString();
	}

	private void initViews() {
		mPermitRL = (RelativeLayout) mRootView
				.findViewById(R.id.permitRelativeLayout);
		initPermit();
		mContentRL = (RelativeLayout) mRootView
				.findViewById(R.id.contentRelativeLayout);
		mMainRL = (RelativeLayout) mRootView
				.findViewById(R.id.main_relative_layout);
		mMainProgressBarRL = (RelativeLayout) mRootView
				.findViewById(R.id.main_progress_bar_relative_layout);
		// Setting a listener makes the progress overlay clickable, so taps on it are consumed
		// instead of reaching the grid underneath.
		mMainProgressBarRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "Clicked mMainProgressBarRL");
			}

		});

		initInstagramGV();
		initRetryButton();

		mLoginRL = (RelativeLayout) mRootView
				.findViewById(R.id.login_relative_layout);
		mLoginProgressBar = (ProgressBar) mRootView
				.findViewById(R.id.login_progress_bar);
		initWebView();
	}

	private void initPermit() {
		Button permitButton = (Button) mRootView.findViewById(R.id.permit);
		permitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for storage permission; on Android M and later, authorizationRequestInit
				// loads the login page only once this permission is held.
				Utils.requestWriteExternalStoragePermission(getActivity(),
						MainActivity.REQUEST_READ_WRITE_EXTERNAL_STORAGE);
			}

		});
	}

	private void initRetryButton() {
		mRetryButton = (Button) mRootView.findViewById(R.id.retry_button);
		mRetryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry checks the network itself, so a tap while still offline only shows a
				// toast.
				if (Utils.isNetworkAvailable(getActivity())) {
					authorizationRequestInit();
				} else {
					Toast.makeText(getActivity(),
							R.string.no_network_connection_toast,
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView = (WebView) mRootView.findViewById(R.id.instagram_web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The WebView's 0 to 100 progress drives the login progress bar.
				mLoginProgressBar.setProgress(progress);
			}

		});
		mWebView.setWebViewClient(new AuthWebViewClient());
	}

	/**
	 * Any page load error ends in the retry panel, after a toast with the WebView's description.
	 */
	private void showWebsiteError(String description) {
		Toast.makeText(getActivity(),
				"Instagram page PROBLEM: ! " + description, Toast.LENGTH_SHORT)
				.show();
		showView(ShowView.RETRY);
	}

	private void initInstagramGV() {
		GridView instagramGV = (GridView) mRootView
				.findViewById(R.id.instagram_grid_view);
		mInstagramMedia = new ArrayList<InstagramMedium>();
		mAdapter = new InstagramAdapter(mInstagramMedia);
		instagramGV.setAdapter(mAdapter);
		instagramGV.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Flinging pauses image work only before Honeycomb; every other scroll state,
					// idle included, resumes it.
					if (!Utils.hasHoneycomb() && mImageFetcher != null) {
						mImageFetcher.setPauseWork(true);
					}
				} else {
					if (mImageFetcher != null) {
						mImageFetcher.setPauseWork(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Nothing to do
			}
		});
	}

	/**
	 * Entry to the login flow, called from the retry button and when the fragment becomes visible
	 * while unauthorized. Without a network it shows retry. Otherwise it shows the login panel and
	 * loads mAuthUrlString unless an earlier load completed without error. On M and later the page
	 * loads only if storage permission is granted; otherwise the permission panel replaces the
	 * login panel.
	 */
	private void authorizationRequestInit() {
		if (Utils.isNetworkAvailable(getActivity())) {
			showView(ShowView.LOGIN);
			if (!mLoginFinishedLoading) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Utils.hasReadAndWriteExternalStoragePermission(getActivity())) {
						mWebView.loadUrl(mAuthUrlString);
					} else {
						showView(ShowView.PERMIT);
					}
				} else {
					mWebView.loadUrl(mAuthUrlString);
				}
			}
		} else {
			showView(ShowView.RETRY);
		}
	}

	private void showView(ShowView showView) {
		switch (showView) {
		// PERMIT sets only the permit and content containers. The inner login, media and retry
		// views keep whatever state they had.
		case PERMIT:
			mPermitRL.setVisibility(View.VISIBLE);
			mContentRL.setVisibility(View.GONE);
			break;
		case LOGIN:
			mPermitRL.setVisibility(View.GONE);
			mContentRL.setVisibility(View.VISIBLE);
			mLoginRL.setVisibility(View.VISIBLE);
			showMedia(false);
			mRetryButton.setVisibility(View.GONE);
			break;
		case MAIN:
			mPermitRL.setVisibility(View.GONE);
			mContentRL.setVisibility(View.VISIBLE);
			mLoginRL.setVisibility(View.GONE);
			showMedia(true);
			mRetryButton.setVisibility(View.GONE);
			break;
		case RETRY:
			mPermitRL.setVisibility(View.GONE);
			mContentRL.setVisibility(View.VISIBLE);
			mLoginRL.setVisibility(View.GONE);
			showMedia(false);
			mRetryButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * The media grid and its progress overlay share visibility here; initListData later hides only
	 * the overlay.
	 */
	private void showMedia(boolean show) {
		if (show) {
			mMainRL.setVisibility(View.VISIBLE);
			mMainProgressBarRL.setVisibility(View.VISIBLE);
		} else {
			mMainRL.setVisibility(View.GONE);
			mMainProgressBarRL.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the media panel with its overlay, then starts the download. A fresh latch is set
	 * first, so the worker thread waits on the latch for this download. The worker then reads the
	 * result and posts initListData to the UI thread.
	 */
	private void getInstagramMedia() {
		showView(ShowView.MAIN);
		// Download media and fulfill the list.
		mInstagramUtil.setLatch(new CountDownLatch(1));
		mInstagramUtil.downloadInstagramMedia(mInstagramUsername, mCode);

		// Captured before the thread starts; the worker uses it to post back to the UI thread.
		final Activity activity = getActivity();
		// Create a new thread to wait for and get the media.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Wait until finish downloading media.
					mInstagramUtil.getLatch().await();
					mInstagramMedia = mInstagramUtil.getInstagramMedia();
					// Call for the list to be loaded in the ui thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The result is applied only while the fragment is still added, so
							// views of a detached fragment are not touched.
							if (isAdded()) {
								initListData();
							}
						}
					});
				} catch (InterruptedException e) {
					// On interruption initListData is never called, so the progress overlay stays
					// visible.
					Log.e(TAG, e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * A null list shows "could not load" and an empty list shows "no media"; both switch to retry.
	 * A non-empty list replaces the adapter's data. In every case the progress overlay is hidden
	 * at the end.
	 */
	private void initListData() {
		if (mInstagramMedia != null) {
			if (mInstagramMedia.size() > 0) {
				mAdapter.setData(mInstagramMedia);
			} else {
				Toast.makeText(getActivity(),
						"Received no media from Instagram, try again.",
						Toast.LENGTH_SHORT).show();
				showView(ShowView.RETRY);
			}
		} else {
			Toast.makeText(getActivity(),
					"Could not load Instagram, try again.", Toast.LENGTH_SHORT)
					.show();
			showView(ShowView.RETRY);
		}
		// Dismiss progress bar
		mMainProgressBarRL.setVisibility(View.GONE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Login starts the first time the page is shown, and again on every later showing until a
		// code is received.
		if (isVisibleToUser) {
			Log.d(TAG, "InstagramFragment is now visible to user.");
			if (!mIsAuthorized) {
				authorizationRequestInit();
			}
		}
	}

	/**
	 * Sends the URL as plain text, with the caption as the subject, through an ACTION_SEND
	 * chooser.
	 */
	private void shareImage(String url, String caption) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, caption);
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		startActivity(shareIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mImageFetcher != null) {
			// Lets image tasks stopped in onPause run again and redraws the grid so its images
			// load.
			mImageFetcher.setExitTasksEarly(false);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Must be called only when all parameters for downloading are available
	 */
	public void reloadInstagram(String instagramUsername) {
		// The username is always stored. The download starts only once authorized; otherwise the
		// stored name is used by the download that follows login.
		mInstagramUsername = instagramUsername;
		if (mIsAuthorized) {
			getInstagramMedia();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			// Makes pending image tasks exit early and flushes the cache; onResume undoes the
			// early-exit flag.
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
	}

	/**
	 * Grid adapter over a list reference; setData swaps in the new reference rather than copying
	 * it. Each cell shows a standard-resolution image, an optional caption and a share button.
	 */
	private class InstagramAdapter extends BaseAdapter {
		private List<InstagramMedium> mInstagramMedia;

		public InstagramAdapter(List<InstagramMedium> instagramList) {
			mInstagramMedia = instagramList;
		}

		@Override
		public int getCount() {
			return mInstagramMedia.size();
		}

		@Override
		public Object getItem(int position) {
			return mInstagramMedia.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so ids change when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final InstagramMedium medium = mInstagramMedia.get(position);
			// Load layout if not exists
			if (convertView == null) {
				// Recycled cells are reused and only inflated when none is offered.
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.instagram_medium, parent, false);
			}
			// Load image of medium
			ImageView image = (ImageView) convertView
					.findViewById(R.id.instagram_image);
			if (image != null && mImageFetcher != null) {
				mImageFetcher.loadImage(medium.getImages()
						.getStandardResolution().getUrl(), image);
			}

			// Load caption if exists
			if (medium.getCaption() != null) {
				TextView caption = (TextView) convertView
						.findViewById(R.id.instagram_caption);
				if (caption != null) {
					caption.setText(medium.getCaption().getText());
				}
			}

			// Assign sharing behavior
			ImageButton share = (ImageButton) convertView
					.findViewById(R.id.share);
			if (share != null) {
				share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sharing uses the low-resolution URL, with the caption text or null when
						// there is none.
						shareImage(medium.getImages().getLowResolution()
								.getUrl(), medium.getCaption() != null ? medium
								.getCaption().getText() : null);
					}
				});
			}
			return convertView;
		}

		public void setData(List<InstagramMedium> instagramMedia) {
			mInstagramMedia = instagramMedia;
			notifyDataSetChanged();
		}

		public List<InstagramMedium> getData() {
			return mInstagramMedia;
		}
	}

	/**
	 * Drives the login page, tracking load success through the two flags and watching for the
	 * redirect URI.
	 */
	public class AuthWebViewClient extends WebViewClient {
		private final String TAG = AuthWebViewClient.class.getSimpleName();

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page clears the failure flag, so only errors during this load count.
			mLoginLoadFailed = false;
			mLoginProgressBar.setVisibility(View.VISIBLE);
		}

		@Override @SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "Entered shouldOverrideUrlLoading().");
			boolean loadFinished = false;
			// Only URLs starting with the redirect URI are handled here. Others return false and
			// the WebView loads them itself.
			if (url.startsWith(InstagramUtil.REDIRECT_URI_VALUE)) {
				// Splits on '='. For a redirect ending "?code=abc" the parts are [..."?code",
				// "abc"], so part 1 is the code. For an error redirect, parts 1 to 3 are read as
				// error, reason and description.
				String[] urlParts = url.split("=");

				if (url.contains("error")) {
					String error = urlParts[1];
					String errorReason = urlParts[2];
					String errorDescription = urlParts[3];
					Log.e(TAG, "Error: " + error + ", Reason: " + errorReason
							+ ", Description: " + errorDescription);
					Toast.makeText(getActivity(),
							"Error: " + errorDescription, Toast.LENGTH_SHORT)
							.show();
					showView(ShowView.RETRY);
				} else {
					Log.d(TAG, "Code was retrieved.");
					mCode = urlParts[1];
					mIsAuthorized = true;
					// Blanks the WebView once the code has been taken.
					mWebView.loadUrl("about:blank");
					getInstagramMedia();
				}
				// Returning true for the redirect keeps the WebView from loading it.
				loadFinished = true;
			} else {
				Log.w(TAG, "URL is not REDIRECT_URI_VALUE.");
			}
			return loadFinished;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// If an error callback ran during this load, mLoginLoadFailed keeps this false, so the
			// next authorizationRequestInit reloads the page.
			mLoginFinishedLoading = !mLoginLoadFailed;
			mLoginProgressBar.setVisibility(View.GONE);
		}

		@Override @SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e(TAG, "Could not retrieve page, errorCode: " + errorCode);
			showWebsiteError(description);
			// Marking the load failed and unfinished makes the retry button trigger a fresh load.
			mLoginFinishedLoading = false;
			mLoginLoadFailed = true;
		}

		/**
		 * API 23 variant with the same handling, taking the description from the WebResourceError.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.M)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			Log.e(TAG, "Could not retrieve page, WebResourceError: " + error);
			showWebsiteError(error.getDescription().toString());
			mLoginFinishedLoading = false;
			mLoginLoadFailed = true;
		}

	}
}
