package com.belvarex.android.coolfm.model;

import java.util.List;

public class ScheduleDay {
    private String mDay;
    private List<ScheduleShow> mShows;

    public ScheduleDay(String day, List<ScheduleShow> shows) {
        mDay = day;
        mShows = shows;
    }

    public String getDay() {
        return mDay;
    }

    public List<ScheduleShow> getShows() {
        return mShows;
    }
}
