package com.belvarex.android.coolfm.model;

public class InstagramMediumImages {

	private Medium mLowResolution;
	private Medium mThumbnail;
	private Medium mStandardResolution;

	public Medium getLowResolution() {
		return mLowResolution;
	}

	public void setLowResolution(Medium lowResolution) {
		mLowResolution = lowResolution;
	}

	public void setThumbnail(Medium thumbnail) {
		mThumbnail = thumbnail;
	}

	public Medium getStandardResolution() {
		return mStandardResolution;
	}

	public void setStandardResolution(Medium standardResolution) {
		mStandardResolution = standardResolution;
	}
}
