package com.belvarex.android.coolfm.model;

public class ScheduleShow {
    private String mName;
    private String mTime;
    private String mHost;
    private String mImageUrl;

    public ScheduleShow(String name, String time, String host, String imageUrl) {
        mName = name;
        mTime = time;
        mHost = host;
        mImageUrl = imageUrl;
    }

    public String getName() {
        return mName;
    }

    public String getTime() {
        return mTime;
    }

    public String getHost() {
        return mHost;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
