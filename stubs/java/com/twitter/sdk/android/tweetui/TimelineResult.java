// Stand-in for Twitter Kit (not served in any registry).
package com.twitter.sdk.android.tweetui;

import java.util.List;

public class TimelineResult<T> {
    public final List<T> items;

    public TimelineResult(List<T> items) { this.items = items; }
}
