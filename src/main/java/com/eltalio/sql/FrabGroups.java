/*
 * Maps a Frab_Groups row to an object and back. The Cursor constructor reads columns 0 to 8 by
 * position, and getContent rebuilds ContentValues under the same column names for writing. users
 * and photos are kept as plain strings, and only id and new_photos are integers. Being
 * Serializable lets a group travel in a bundle or intent.
 */
package com.eltalio.sql;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * One group of the user, kept in Frab_Groups. Columns are read by position in FIELDS order.
 */
public class FrabGroups implements Serializable {
	/** For serializers */
	private static final long serialVersionUID = 1L;
	/** Database field list name, in the table's column order */
	static final String[] FIELDS = new String[] { "id", "owner", "name", "photo", "description", "users", "photos", "created_at", "new_photos" };

	/** AndroidSQL writes back the rowid after an insert */
	int id;
	protected String owner;
	protected String name;
	protected String photo;
	protected String description;
	protected String users;
	protected String photos;
	protected String created_at;
	protected int new_photos;

	public FrabGroups(final int id, final String owner, final String name, final String photo, final String description, final String users,
			final String photos, final String created_at, final int newPhotos) {
		this.id = id;
		this.owner = owner;
		this.name = name;
		this.photo = photo;
		this.description = description;
		this.users = users;
		this.photos = photos;
		this.created_at = created_at;
		this.new_photos = newPhotos;
	}

	/**
	 * The cursor must already sit on a row from a query whose columns follow FIELDS order. Nothing
	 * checks names, so column 2 is taken as the name whatever that column holds.
	 */
	public FrabGroups(final Cursor cursor) {
		this(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
				cursor.getString(6), cursor.getString(7), cursor.getInt(8));
	}

	public int getId() {
		return id;
	}

	public String getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(final String users) {
		this.users = users;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(final String photos) {
		this.photos = photos;
	}

	public int getNewPhotos() {
		return new_photos;
	}

	public void setNewPhotos(final int newPhotos) {
		this.new_photos = newPhotos;
	}

	/**
	 * id is written like any other column, so the stored row keeps this object's id; a null string
	 * becomes SQL NULL.
	 */
	public ContentValues getContent() {
		final ContentValues frabGroup = new ContentValues();
		frabGroup.put("id", id);
		frabGroup.put("owner", owner);
		frabGroup.put("name", name);
		frabGroup.put("photo", photo);
		frabGroup.put("description", description);
		frabGroup.put("users", users);
		frabGroup.put("photos", photos);
		frabGroup.put("created_at", created_at);
		frabGroup.put("new_photos", new_photos);
		return frabGroup;
	}
}
