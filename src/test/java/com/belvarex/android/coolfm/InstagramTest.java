/*
 * Robolectric tests of the main screen's Instagram tab, driving its WebView login through the
 * WebViewClient that the fragment installs. setUp grants storage, pages to the tab and keeps the
 * fragment's root view and WebView. A redirect is simulated by handing a URL to the client's
 * shouldOverrideUrlLoading, as the WebView would on navigation. Each test then waits for either
 * the media grid or the retry button and checks what is shown, including the latest toast.
 */
package com.belvarex.android.coolfm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.belvarex.android.coolfm.utils.InstagramUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InstagramTest {

    private MainActivity mActivity;
    private View mRoot;
    private WebView mWebView;

    @Before
    public void setUp() {
        TestSupport.grantStorage();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) mActivity.findViewById(R.id.pager)).setCurrentItem(4);
        shadowOf(getMainLooper()).idle();
        mRoot = TestSupport.fragment(mActivity, InstagramFragment.class).getView();
        mWebView = (WebView) mRoot.findViewById(R.id.instagram_web_view);
    }

    private boolean redirect(String url) {
        // Returns whether the client took over the URL. Every test expects true.
        return shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, url);
    }

    /**
     * The end state for every failure: the retry button visible, the main layout gone, and the
     * expected toast as the latest one.
     */
    private void assertRetry(String toast) throws Exception {
        final View retry = mRoot.findViewById(R.id.retry_button);
        TestSupport.idleUntil("retry button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return retry.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, mRoot.findViewById(R.id.main_relative_layout).getVisibility());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedCodeShowsMediaAndShares() throws Exception {
        // The fragment loads the authorize URL as soon as it is created. The prefix check pins the
        // client id, the redirect URI and the code response type.
        String authUrl = shadowOf(mWebView).getLastLoadedUrl();
        assertTrue(authUrl, authUrl.startsWith("https://api.instagram.com/oauth/authorize/?client_id=coolfm-client"
                + "&redirect_uri=" + InstagramUtil.REDIRECT_URI_VALUE + "&response_type=code"));
        // The URL is fetched without following redirects, so the 302 Location header is the
        // redirect carrying the code. That header is handed to the client just as the WebView
        // would pass it.
        HttpURLConnection connection = (HttpURLConnection) new URL(authUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        assertTrue(redirect(connection.getHeaderField("Location")));

        final GridView grid = (GridView) mRoot.findViewById(R.id.instagram_grid_view);
        // Waits for three adapter items and more than one laid-out child, because getChildAt(1)
        // below needs the second row's view to exist.
        TestSupport.idleUntil("3 media in the grid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getCount() == 3 && grid.getChildCount() > 1;
            }
        });
        assertEquals(View.GONE, mRoot.findViewById(R.id.login_relative_layout).getVisibility());
        View first = grid.getChildAt(0);
        assertEquals("Live from the Cool FM studio",
                ((TextView) first.findViewById(R.id.instagram_caption)).getText().toString());
        // The second media item has no caption, and it must show as empty text.
        assertEquals("", ((TextView) grid.getChildAt(1).findViewById(R.id.instagram_caption)).getText().toString());

        // Share must start ACTION_SEND with the first item's image URL as its text.
        first.findViewById(R.id.share).performClick();
        Intent share = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.radio-station.example/images/ig1l.png", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void retryAfterAFailedLoginPageLoadsItAgain() throws Exception {
        String authUrl = shadowOf(mWebView).getLastLoadedUrl();
        WebViewClient client = shadowOf(mWebView).getWebViewClient();
        // Reports a connection error followed by page finished, the order in which a WebView
        // reports a failed load.
        client.onReceivedError(mWebView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", authUrl);
        client.onPageFinished(mWebView, authUrl);
        assertRetry("Instagram page PROBLEM: ! net::ERR_CONNECTION_REFUSED");

        // A blank page is loaded first so the last loaded URL changes. The assert then proves that
        // retry reloads the authorize URL.
        mWebView.loadUrl("about:blank");
        mRoot.findViewById(R.id.retry_button).performClick();
        assertEquals(authUrl, shadowOf(mWebView).getLastLoadedUrl());
    }

    @Test
    public void errorRedirectEndsOnRetry() throws Exception {
        // The error description reaches the toast with its plus signs undecoded.
        assertTrue(redirect(InstagramUtil.REDIRECT_URI_VALUE
                + "?error=access_denied&error_reason=user_denied&error_description=The+user+denied+your+request."));
        assertRetry("Error: The+user+denied+your+request.");
    }

    @Test
    public void refusedCodeEndsOnRetry() throws Exception {
        // A code the server does not accept must end on the generic retry message.
        assertTrue(redirect(InstagramUtil.REDIRECT_URI_VALUE + "?code=made-up-code"));
        assertRetry("Could not load Instagram, try again.");
    }
}
