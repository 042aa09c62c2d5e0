package com.belvarex.android.coolfm.model;

import java.io.Serializable;

public class Station implements Serializable {

    private String mName;
    private String mAbout;

    public Station(String name, String about) {
        mName = name;
        mAbout = about;
    }

    public String getName() {
        return mName;
    }

    public String getAbout() {
        return mAbout;
    }
}
