// Stand-in for Twitter Kit (not served in any registry).
package com.twitter.sdk.android.core.models;

/**
 * Only id, text, user; Twitter Kit's Tweet has more.
 */
public class Tweet {
    public final long id;
    public final String text;
    public final User user;

    public Tweet(long id, String text, User user) { this.id = id; this.text = text; this.user = user; }

    public static class User {
        public final String name;
        public final String screenName;

        public User(String name, String screenName) { this.name = name; this.screenName = screenName; }
    }
}
