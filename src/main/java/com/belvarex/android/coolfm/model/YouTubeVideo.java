package com.belvarex.android.coolfm.model;

public class YouTubeVideo {

    private String mTitle;
    private String mVideoId;
    private Thumbnail mHighThumb;

    public YouTubeVideo(String title, String videoId, Thumbnail highThumb) {
        mTitle = title;
        mVideoId = videoId;
        mHighThumb = highThumb;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public Thumbnail getHighThumb() {
        return mHighThumb;
    }

    public static class Thumbnail {

        private String mUrl;

        public Thumbnail(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
