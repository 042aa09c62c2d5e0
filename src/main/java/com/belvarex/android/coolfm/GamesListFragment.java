/*
 * Base list of "Game" records fetched in the background, newest start date first, each shown with
 * its title and image. Subclasses narrow the query in addConstraint and handle taps in
 * onGameClick. onCreateView sets up the image fetcher before the adapter that uses it and starts
 * the query last, and the result replaces the adapter contents. The lifecycle overrides resume,
 * pause and flush the fetcher, and close its cache on destroy.
 */
package com.belvarex.android.coolfm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarex.android.coolfm.utils.ImageCache;
import com.belvarex.android.coolfm.utils.ImageFetcher;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public abstract class GamesListFragment extends Fragment {

    private static final String TAG = GamesListFragment.class.getSimpleName();
    private static final String GAME_CLASS = "Game";

    private ImageFetcher mImageFetcher;
    private ArrayAdapter<ParseObject> mAdapter;

    /**
     * Called once per load, before the ordering is set, to add the filter that decides which games
     * this list shows.
     */
    protected abstract void addConstraint(ParseQuery<ParseObject> query);

    protected abstract void onGameClick(ParseObject parseObject);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_games_list, container, false);

        initImageFetcher();
        initViews(listView);
        loadGames();

        return listView;
    }

    private void initImageFetcher() {
        final int imageSize = 160;

        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getActivity(), GamesActivity.IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.1f);

        mImageFetcher = new ImageFetcher(getActivity(), imageSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    }

    private void initViews(ListView listView) {
        mAdapter = new ArrayAdapter<ParseObject>(getActivity(), R.layout.games_list_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list offers one, and inflates a new row only
                // otherwise.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.games_list_item, parent, false);
                ParseObject game = getItem(position);
                ((TextView) view.findViewById(R.id.title)).setText(game.getString(GamesActivity.TITLE));
                // Each game needs an image file. For a game without one, getParseFile returns null
                // and this row throws.
                mImageFetcher.loadImage(game.getParseFile(GamesActivity.IMAGE).getUrl(),
                        (ImageView) view.findViewById(R.id.image));
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly to the adapter item, since no header rows are added
                // to this list.
                onGameClick(mAdapter.getItem(position));
            }
        });
    }

    private void loadGames() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(GAME_CLASS);
        addConstraint(query);
        query.orderByDescending(GamesActivity.START_DATE);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    Log.d(TAG, "Retrieved " + objects.size() + " games");
                    // The list is cleared before adding, so a reload replaces the rows rather than
                    // appending duplicates.
                    mAdapter.clear();
                    mAdapter.addAll(objects);
                } else {
                    // On failure the list keeps whatever it showed before, which is empty on the
                    // first load.
                    Log.e(TAG, "Error: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the fetcher run image loads again after onPause told it to exit early.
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
