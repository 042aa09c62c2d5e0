package com.belvarex.android.coolfm.model;

public class CoolBest20Song {
    private int mSerialNumber;
    private String mTitle;
    private boolean mFavourite;

    public CoolBest20Song(int serialNumber, String title, boolean favourite) {
        mSerialNumber = serialNumber;
        mTitle = title;
        mFavourite = favourite;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isFavourite() {
        return mFavourite;
    }

    public void setFavourite(boolean favourite) {
        mFavourite = favourite;
    }
}
