package com.belvarex.android.coolfm.model;

public class InstagramMediumVideos {

	private Medium mLowResolution;
	private Medium mStandardResolution;

	public void setLowResolution(Medium lowResolution) {
		mLowResolution = lowResolution;
	}

	public void setStandardResolution(Medium standardResolution) {
		mStandardResolution = standardResolution;
	}
}
