package com.belvarex.android.coolfm.model;

public class InstagramMediumCaption {

	private String mId;
	private long mCreatedTime;
	private String mText;
	private InstagramUser mFrom;

	public void setId(String id) {
		mId = id;
	}

	public void setCreatedTime(long createdTime) {
		mCreatedTime = createdTime;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setFrom(InstagramUser from) {
		mFrom = from;
	}
}
