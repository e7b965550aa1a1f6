/*
 * Maps one row of the Frab_Photos SQLite table to a Serializable Java object and back.
 * CREATE_TABLE defines the columns and FIELDS lists their names in the same order. The Cursor
 * constructor reads a row by column position. getContent turns the fields into ContentValues keyed
 * by those names, for an insert or update. toString renders the fields as a JSON-like string.
 */
package com.eltalio.sql;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class FrabPhotos implements Serializable{

	private static final long serialVersionUID = 1L;

	static final String TAG_LOG = "::FRAB SQL PHOTOS::";
	
	static final String TABLE_NAME = "Frab_Photos";
	
	/**
	 * Column order here is the order the Cursor constructor reads by index, 0 for id through 6 for
	 * filename, so adding or moving a column means changing both.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" 
    		+ "id INTEGER PRIMARY KEY ,"
    		+ "url TEXT,"
            + "title VARCHAR,"
            + "groupId INTEGER,"
            + "userId INTEGER,"
            + "created_at DATETIME,"
            + "filename VARCHAR);" ;

	static final String COL_ID = "id";
	static final String COL_URL = "url";
	static final String COL_TITLE = "title";
	static final String COL_GROUP_ID = "groupId";
	static final String COL_USER_ID = "userId";
	static final String COL_CREATED_AT = "created_at";
	static final String COL_FILENAME = "filename";

	/**
	 * getContent reads this by index, so it must stay in the CREATE_TABLE column order.
	 */
	static final String FIELDS[] = { COL_ID, COL_URL, COL_TITLE, COL_GROUP_ID, COL_USER_ID, COL_CREATED_AT, COL_FILENAME };
	
	protected int id;
	protected String url;
	protected String title;
	protected int groupId;
	protected int userId;
	protected String created_at;
	protected String filename;
	
	
	public FrabPhotos() {
		
	}
	
	/**
	 * Takes userId before groupId, the reverse of the column order, so callers must pass those two
	 * in this order.
	 */
	public FrabPhotos(int id, String url, String title, int userId, int groupId,String created_at, String filename) {
		super();
		this.id = id;
		this.url= url;
		this.title = title;
		this.userId = userId;
		this.groupId = groupId;
		this.created_at = created_at;
		this.filename = filename;
	}

	/**
	 * Assumes the cursor is already on a row and its columns come in FIELDS order, as from a query
	 * over FIELDS or over all columns; values are read by index, not by name.
	 */
	public FrabPhotos(Cursor cur) {
		super();
		this.id = cur.getInt(0);
		this.url= cur.getString(1);
		this.title = cur.getString(2);
		this.groupId = cur.getInt(3);
		this.userId = cur.getInt(4);
		this.created_at = cur.getString(5);
		this.filename = cur.getString(6);
	}
	
	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getFilename() {
		return filename;
	}

	public String getCreated_at() {
		return created_at;
	}

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public int getGroupId() {
		return groupId;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setGroupid(int groupid) {
		this.groupId = groupid;
	}
	
	@Override
	public String toString() {
		return "{ \"photo\": { \"url\" :  \"" + this.url + "\", \"title\" :  \"" + this.title
			   + "\", \"filename\" :  \"" + this.filename + "\", \"created_at\" :  \"" + this.created_at + "\", \"id\" :  \"" + this.id
			   + "\", \"userId\" :  \"" + this.userId + "\", \"groupid\" :  \"" + this.groupId + "\" } } ";
	}
	
	

	/**
	 * Puts all seven columns, id included, so an insert with these values keeps the stored id
	 * instead of letting SQLite assign one. FIELDS[4] is userId and FIELDS[3] is groupId, so the
	 * swapped order of those two puts still matches the columns.
	 */
	public ContentValues getContent(){
		  ContentValues frabPhotos= new ContentValues();
		  frabPhotos.put(FIELDS[0],this.id);
		  frabPhotos.put(FIELDS[1],this.url);
		  frabPhotos.put(FIELDS[2],this.title);
		  frabPhotos.put(FIELDS[4],this.userId);
		  frabPhotos.put(FIELDS[3],this.groupId);
		  frabPhotos.put(FIELDS[5],this.created_at);
		  frabPhotos.put(FIELDS[6],this.filename);
		  return frabPhotos;
	  }
	
}
