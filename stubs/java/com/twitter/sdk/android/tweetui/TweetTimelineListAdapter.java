// Stand-in for Twitter Kit (not served in any registry).
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.twitter.sdk.android.core.*;
import com.twitter.sdk.android.core.models.Tweet;
import java.net.*;
import java.util.*;
import org.json.*;

/**
 * Fetches one unauthenticated page of 30 tweets on a background thread, then swaps the list on the
 * main thread; unlike Twitter Kit's adapter, there is no paging and rows are plain two-line list
 * items.
 */
public class TweetTimelineListAdapter extends BaseAdapter {
    private final Context context;
    private final UserTimeline timeline;
    private List<Tweet> tweets = new ArrayList<>();

    TweetTimelineListAdapter(Context context, UserTimeline timeline) { this.context = context; this.timeline = timeline; refresh(null); }

    public void refresh(final Callback<TimelineResult<Tweet>> cb) {
        new Thread(new Runnable() {
            public void run() {
                final List<Tweet> loaded = new ArrayList<>();
                TwitterException error = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL("https://api.twitter.com/1.1/statuses/user_timeline.json"
                            + "?count=30&screen_name=" + URLEncoder.encode(timeline.screenName, "UTF-8")).openConnection();
                    boolean ok = c.getResponseCode() == 200;
                    String body = new Scanner(ok ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
                    if (!ok) error = new TwitterException(new JSONObject(body).getJSONArray("errors").getJSONObject(0).getString("message"));
                    JSONArray a = ok ? new JSONArray(body) : new JSONArray();
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject t = a.getJSONObject(i), u = t.getJSONObject("user");
                        loaded.add(new Tweet(t.getLong("id"), t.getString("text"), new Tweet.User(u.getString("name"), u.getString("screen_name"))));
                    }
                } catch (Exception e) {
                    error = new TwitterException(e.toString());
                }
                final TwitterException fe = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (fe != null) {
                            if (cb != null) cb.failure(fe);
                            return;
                        }
                        tweets = loaded;
                        notifyDataSetChanged();
                        if (cb != null) cb.success(new Result<>(new TimelineResult<>(loaded)));
                    }
                });
            }
        }).start();
    }

    public int getCount() { return tweets.size(); }
    public Tweet getItem(int position) { return tweets.get(position); }
    public long getItemId(int position) { return tweets.get(position).id; }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Tweet tweet = tweets.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(tweet.text);
        ((TextView) view.findViewById(android.R.id.text2)).setText(tweet.user.name + " @" + tweet.user.screenName);
        return view;
    }

    public static class Builder {
        private final Context context;
        private UserTimeline timeline;

        public Builder(Context context) { this.context = context; }
        public Builder setTimeline(UserTimeline timeline) { this.timeline = timeline; return this; }
        /**
         * Ignores the callback, unlike Twitter Kit, which invokes it on tweet actions.
         */
        public Builder setOnActionCallback(Callback<Tweet> actionCallback) { return this; }
        public TweetTimelineListAdapter build() { return new TweetTimelineListAdapter(context, timeline); }
    }
}
