package com.belvarex.android.coolfm.model;

public class InstagramMedium {

	private String mId;
	private String mType;
	private InstagramMediumImages mImages;
	private InstagramMediumVideos mVideos;
	private InstagramMediumCaption mCaption;
	private String mLink;
	private long mCreatedTime;

	public void setId(String id) {
		mId = id;
	}

	public void setType(String type) {
		mType = type;
	}

	public InstagramMediumImages getImages() {
		return mImages;
	}

	public void setImages(InstagramMediumImages images) {
		mImages = images;
	}

	public void setVideos(InstagramMediumVideos videos) {
		mVideos = videos;
	}

	public InstagramMediumCaption getCaption() {
		return mCaption;
	}

	public void setCaption(InstagramMediumCaption caption) {
		mCaption = caption;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public void setCreatedTime(long createdTime) {
		mCreatedTime = createdTime;
	}
}
