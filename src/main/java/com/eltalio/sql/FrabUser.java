/*
 * Converts between one Frab_User row and an object. The Cursor constructor reads columns 0 to 7 by
 * position, and getContent writes them back under their names. Score is kept as the string read,
 * not as a number, and the class is Serializable so the account can travel in bundles.
 */
package com.eltalio.sql;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * The account of the signed-in user, kept in Frab_User. Columns are read by position in FIELDS
 * order.
 */
public class FrabUser implements Serializable {
	/** For serializers */
	private static final long serialVersionUID = 1L;
	/** Database field list name, in the table's column order */
	static final String[] FIELDS = new String[] { "id", "username", "email", "phone", "score", "description", "avatar", "genre" };

	/** AndroidSQL writes back the rowid after an insert */
	protected int id;
	protected String username;
	protected String email;
	protected String phone;
	protected String score;
	protected String description;
	protected String avatar;
	protected String genre;

	/**
	 * Leaves id at 0 and every string null.
	 */
	public FrabUser() {
	}

	public FrabUser(final int id, final String username, final String email, final String phone, final String score, final String description,
			final String avatar, final String genre) {
		this.id = id;
		this.username = username;
		this.email = email;
		this.phone = phone;
		this.score = score;
		this.description = description;
		this.avatar = avatar;
		this.genre = genre;
	}

	/**
	 * The same position rule as FIELDS applies: the cursor must sit on a row whose columns follow
	 * that order, so column 4 is always taken as the score and column 7 as the genre.
	 */
	public FrabUser(final Cursor cursor) {
		id = cursor.getInt(0);
		username = cursor.getString(1);
		email = cursor.getString(2);
		phone = cursor.getString(3);
		score = cursor.getString(4);
		description = cursor.getString(5);
		avatar = cursor.getString(6);
		genre = cursor.getString(7);
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getScore() {
		return score;
	}

	public String getDescription() {
		return description;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getGenre() {
		return genre;
	}

	/**
	 * id is included with the rest, and null strings go in as SQL NULL.
	 */
	public ContentValues getContent() {
		final ContentValues frabUser = new ContentValues();
		frabUser.put("id", id);
		frabUser.put("username", username);
		frabUser.put("email", email);
		frabUser.put("phone", phone);
		frabUser.put("score", score);
		frabUser.put("description", description);
		frabUser.put("avatar", avatar);
		frabUser.put("genre", genre);
		return frabUser;
	}
}
