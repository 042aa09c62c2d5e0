/*
 * Shows one news item from the serialized "news" intent extra: its title, date and description,
 * plus an image loaded through an ImageFetcher sized to the screen width. init reads the item
 * first, since the log and initViews use it, and sets up the fetcher before initViews starts the
 * image load. The lifecycle overrides resume, pause and flush the fetcher, and close its cache on
 * destroy.
 */
package com.belvarex.android.coolfm;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarex.android.coolfm.model.News;
import com.belvarex.android.coolfm.utils.ImageCache;
import com.belvarex.android.coolfm.utils.ImageFetcher;
import com.belvarex.android.coolfm.utils.Utils;

public class NewsDetailsActivity extends AppCompatActivity {

    private static final String TAG = NewsDetailsActivity.class.getSimpleName();
    /**
     * Cache name for this screen's images, passed to ImageCacheParams.
     */
    private static final String IMAGE_CACHE_DIR = "news_details";

    private ImageFetcher mImageFetcher;
    private News mNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        init();
    }

    private void init() {
        // The launching intent must carry a "news" extra; without it, the log line below throws.
        mNews = (News) getIntent().getSerializableExtra("news");
        Log.i(TAG, "Showing news " + mNews.getTitle());

        initToolbar();
        initImageFetcher();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initImageFetcher() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(Utils.GENERIC_MEMORY_CACHE_SIZE_PERCENT);

        // The screen width in pixels becomes the fetcher's size, so the image is fetched at full
        // screen width.
        mImageFetcher = new ImageFetcher(this, displayMetrics.widthPixels);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
    }

    private void initViews() {
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(mNews.getTitle());

        TextView dateTV = (TextView) findViewById(R.id.date);
        dateTV.setText(mNews.getPubDate());

        ImageView imageIV = (ImageView) findViewById(R.id.image);
        mImageFetcher.loadImage(mNews.getImageURL(), imageIV);

        TextView descriptionTV = (TextView) findViewById(R.id.description);
        descriptionTV.setText(mNews.getDescription());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up button
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is closed only here. onPause only flushes it, so the cache stays open across
        // pause and resume.
        mImageFetcher.closeCache();
    }
}
