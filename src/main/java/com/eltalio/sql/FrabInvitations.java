/*
 * Holds one group invitation and the SQL for its table, converting between a database row and the
 * object. AndroidSQL creates the table with CREATE_TABLE, builds objects from query cursors
 * through the Cursor constructor, and stores them through getContent, matching rows on COL_ID. The
 * COL_ names, FIELDS and the columns in CREATE_TABLE name the same four columns, so all three must
 * change together.
 */
package com.eltalio.sql;

import android.content.ContentValues;
import android.database.Cursor;

public class FrabInvitations {

	/** Table that hold the name of the SQLite TABLE */
	static final String TABLE_NAME = "Frab_Invitations";
	/** Database field list name */
	static final String[] FIELDS = new String[] {//
	"id", "ownerName", "groupId", "groupName" };
	/** Database information to create the table in the SQLite embedded java */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + //
			"id INTEGER PRIMARY KEY," + //
			"ownerName INTEGER ," + //
			"groupId INTEGER ," + //
			"groupName VARCHAR" + //
			");";
	/** Database information of the fields */
	static final String COL_ID = "id";
	static final String COL_OWNER_NAME = "ownerName";
	static final String COL_GROUP_ID = "groupId";
	static final String COL_GROUP_NAME = "groupName";
	/** Log tag */
	static final String TAG_LOG = "::FRAB SQL INVITATIONS::";

	/**
	 * The no-arg constructor leaves this at 0, which passes insertInvitation's id > -1 check, so
	 * an update of row 0 is tried before the insert; after an insert, the new row id is written
	 * here.
	 */
	int id;
	protected String owner_name;
	protected String group_id;
	protected String group_name;

	public FrabInvitations() {

	}

	public FrabInvitations(final int id, final String owner_name, final String group_id, final String group_name) {
		super();
		this.id = id;
		this.owner_name = owner_name;
		this.group_id = group_id;
		this.group_name = group_name;
	}

	/**
	 * Reads by position, so the cursor's columns must come in FIELDS order; the FIELDS projection
	 * and all-column queries both give that order, because CREATE_TABLE declares the same one.
	 */
	public FrabInvitations(final Cursor cursor) {
		id = cursor.getInt(0);
		owner_name = cursor.getString(1);
		group_id = cursor.getString(2);
		group_name = cursor.getString(3);
	}

	public int getId() {
		return id;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(final String owner_name) {
		this.owner_name = owner_name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(final String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(final String group_name) {
		this.group_name = group_name;
	}

	@Override
	public String toString() {
		return "{ \"invitation\": { \"id\" :  \"" + id + "\", \"owner_name\" :  \"" + owner_name + "\", \"group_id\" :  \"" + group_id
				+ "\", \"group_name\" :  \"" + group_name + "\" } } ";
	}

	/**
	 * The id goes in too, so an insert uses this object's current id as the primary key rather
	 * than letting SQLite choose one.
	 */
	public ContentValues getContent() {
		final ContentValues frabInvitation = new ContentValues();
		frabInvitation.put(COL_ID, id);
		frabInvitation.put(COL_GROUP_ID, group_id);
		frabInvitation.put(COL_GROUP_NAME, group_name);
		frabInvitation.put(COL_OWNER_NAME, owner_name);
		return frabInvitation;
	}

}
