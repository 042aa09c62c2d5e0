package com.belvarex.android.coolfm.model;

import java.io.Serializable;
import java.util.Date;

public class Game implements Serializable {

    private String mId;
    private String mTitle;
    private String mImage;
    private String mDetails;
    private String mWhatToDo;
    private String mLink;
    private Date mStartDate;
    private Date mEndDate;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        mDetails = details;
    }

    public String getWhatToDo() {
        return mWhatToDo;
    }

    public void setWhatToDo(String whatToDo) {
        mWhatToDo = whatToDo;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Date endDate) {
        mEndDate = endDate;
    }
}
