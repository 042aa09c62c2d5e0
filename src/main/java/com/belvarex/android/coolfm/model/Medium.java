package com.belvarex.android.coolfm.model;

public class Medium {

	private String mUrl;
	private int mWidth;
	private int mHeight;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}
}
