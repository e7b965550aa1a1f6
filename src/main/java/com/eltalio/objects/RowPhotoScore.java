/*
 * Immutable, Serializable rater record, so lists of it can go into intent extras or bundles as
 * they are.
 */
package com.eltalio.objects;

import java.io.Serializable;

/**
 * One user who rated a photo, with the rating given.
 */
public class RowPhotoScore implements Serializable {

	/**
	 * Kept at 1; a serialized copy reads back only while this value matches the reading class's.
	 */
	private static final long serialVersionUID = 1L;

	private int userId;
	private String userName;
	private float userScore;
	private String userPhoto;
	private String genre;

	public RowPhotoScore(int userId, String userName, float userScore, String userPhoto, String genre) {
		this.userId = userId;
		this.userName = userName;
		this.userScore = userScore;
		this.userPhoto = userPhoto;
		this.genre = genre;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public float getUserScore() {
		return userScore;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getGenre() {
		return genre;
	}
}
