/*
 * Describes one row of the friends table: the user columns from FrabUser plus a last-login
 * timestamp, with the table name, column list and creation statement kept as constants. AndroidSQL
 * runs CREATE_TABLE when the database is built. It reads rows back through the Cursor constructor
 * and writes them from the ContentValues that getContent builds. The selection flag lives only in
 * memory.
 */
package com.eltalio.sql;

import android.content.ContentValues;
import android.database.Cursor;

public class FrabFriends extends FrabUser {
	/** For serializers */
	private static final long serialVersionUID = 1L;
	/** Field that holds the last login of the user */
	protected String last_login;
	/** Database information of the Table */
	public static final String TABLE_NAME = "Frab_Friends";
	/** Database information of the fields */
	static final String COL_LAST_LOGIN = "last_login";
	/** Log tag */
	static final String TAG_LOG = "::FRAB SQL FRIEND::";
	/** Database field list name */
	static final String[] FIELDS = new String[] { "id", "username", "email", "phone", "score", "description", "avatar", "genre", COL_LAST_LOGIN };
	/** Database information to create the table in the SQLite embedded java */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + //
			"id INTEGER PRIMARY KEY AUTOINCREMENT ," + //
			"username VARCHAR ," + //
			"email VARCHAR ," + //
			"phone INTEGER ," + //
			"score REAL ," + //
			"description TEXT ," + //
			"avatar TEXT," + //
			"genre SMALLINT," + //
			COL_LAST_LOGIN + " TIMESTAMP);";

	/** Selection flag, not stored in the database */
	protected boolean isSelected;

	public FrabFriends() {
	}

	public FrabFriends(final int id, final String username, final String email, final String phone, final String score, final String description,
			final String avatar, final String genre, final String last_login) {
		super(id, username, email, phone, score, description, avatar, genre);
		this.last_login = last_login;
	}

	/**
	 * The cursor must already sit on a row. Column 8 is last_login because FIELDS and CREATE_TABLE
	 * both list it ninth, so getFriend's FIELDS projection and getAllFriends' all-column query
	 * give the same layout; reordering either breaks this index.
	 */
	public FrabFriends(final Cursor cursor) {
		super(cursor);
		last_login = cursor.getString(8);
	}

	public String getLast_login() {
		return last_login;
	}

	public void setLast_login(final String last_login) {
		this.last_login = last_login;
	}

	/**
	 * isSelected appears in neither FIELDS nor getContent, so it is never saved, and a friend read
	 * from the database starts unselected.
	 */
	public boolean getIsSelected() {
		return isSelected;
	}

	public void setSelected(final boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		// Every value is wrapped in quotes, numbers included, and a null field prints as the text
		// null.
		return "{ \"friend\": { \"id\" :  \"" + id + "\", \"username\" :  \"" + username + "\", \"email\" :  \"" + email + "\", \"phone\" :  \""
				+ phone + "\", \"score\" :  \"" + score + "\", \"description\" :  \"" + description + "\", \"avatar\" :  \"" + avatar
				+ "\", \"genre\" :  \"" + genre + "\", \"last_login\" :  \"" + last_login + "\" } } ";
	}

	@Override
	public ContentValues getContent() {
		// The id is included, so an insert writes the object's current id as well; insertFriends
		// then stores the row id that the insert returns back into id.
		final ContentValues frabUser = new ContentValues();
		frabUser.put("id", id);
		frabUser.put("username", username);
		frabUser.put("email", email);
		frabUser.put("phone", phone);
		frabUser.put("score", score);
		frabUser.put("description", description);
		frabUser.put("avatar", avatar);
		frabUser.put("genre", genre);
		frabUser.put(COL_LAST_LOGIN, last_login);
		return frabUser;
	}

}
