package com.belvarex.android.coolfm.model;

public class InstagramUser {

	private String mId;
	private String mUsername;
	private String mFullName;
	private String mProfilePicture;

	public void setId(String id) {
		mId = id;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public void setFullName(String fullName) {
		mFullName = fullName;
	}

	public void setProfilePicture(String profilePicture) {
		mProfilePicture = profilePicture;
	}
}
