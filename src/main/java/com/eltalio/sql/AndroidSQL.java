package com.eltalio.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Helper for the FRAB_ACCOUNT database. Every data method is synchronized on the instance and
 * opens its own database handle before use, so calls through the shared instance run one at a
 * time.
 */
public class AndroidSQL extends SQLiteOpenHelper {
	// database version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "FRAB_ACCOUNT";

	/** Instance of Helper */
	private static AndroidSQL singleton;

	/** Instance of Context */
	private final Context context;

	/**
	 * 
	 * @param context
	 *            : Context to try create the connection
	 * @return Instance of AndroidSQL
	 */
	public static AndroidSQL getInstance(final Context context) {
		// The instance is built on the first call only. Later calls return the same object and
		// ignore the context they pass.
		if (singleton == null) {
			singleton = new AndroidSQL(context);
		}
		return singleton;
	}

	/**
	 * 
	 * @param context
	 *            : Context to try create the connection
	 */
	public AndroidSQL(final Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		// Keeps the application context rather than the one passed in, here and in the parent
		// helper, so the instance held in the static field does not keep an Activity alive.
		this.context = context.getApplicationContext();
	}

	// Creating Tables
	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. IF NOT EXISTS lets these statements
		// run again without failing on tables that are already present.
		db.execSQL("CREATE TABLE IF NOT EXISTS Frab_User(id INTEGER PRIMARY KEY,username VARCHAR ,email VARCHAR ,phone INTEGER ,score REAL ,description TEXT ,avatar TEXT,genre SMALLINT);");
		db.execSQL(FrabFriends.CREATE_TABLE);
		db.execSQL("CREATE TABLE IF NOT EXISTS Frab_Groups(id INTEGER PRIMARY KEY,owner INTEGER,name VARCHAR,photo TEXT,description TEXT,users INTEGER,photos INTEGER,created_at TIMESTAMP,new_photos INTEGER);");
		db.execSQL(FrabInvitations.CREATE_TABLE);
		db.execSQL(FrabPhotos.CREATE_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Drop the older tables
		db.execSQL("DROP TABLE IF EXISTS Frab_User");
		db.execSQL("DROP TABLE IF EXISTS " + FrabFriends.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS Frab_Groups");
		db.execSQL("DROP TABLE IF EXISTS " + FrabInvitations.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + FrabPhotos.TABLE_NAME);

		// Create tables again
		db.execSQL("CREATE TABLE IF NOT EXISTS Frab_User(id INTEGER PRIMARY KEY,username VARCHAR ,email VARCHAR ,phone INTEGER ,score REAL ,description TEXT ,avatar TEXT,genre SMALLINT);");
		db.execSQL(FrabFriends.CREATE_TABLE);
		db.execSQL("CREATE TABLE IF NOT EXISTS Frab_Groups(id INTEGER PRIMARY KEY,owner INTEGER,name VARCHAR,photo TEXT,description TEXT,users INTEGER,photos INTEGER,created_at TIMESTAMP,new_photos INTEGER);");
		db.execSQL(FrabInvitations.CREATE_TABLE);
		db.execSQL(FrabPhotos.CREATE_TABLE);
	}

	/**
	 * To remove the database
	 */
	public void deleteDB() {
		// Rows are deleted table by table before the file itself is removed. Each removeAll call
		// opens and closes its own handle, and each catches its own exceptions, so one failure
		// does not stop the rest.
		try {
			// Erase all stored data
			removeAllFriend();
			removeAllGroups();
			removeAllInvitations();
			removeAllUsers();
			// Erase database structure
			context.deleteDatabase(DATABASE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// ### FRAB USER FUNCTIONS ###
	/**
	 * 
	 * @param id
	 *            : The ID of the user stored in the database
	 * @return The user with all the data stored in the database
	 */
	public synchronized FrabUser getUser(final long id) {
		// Returns null when no row has this id.
		final SQLiteDatabase db = this.getReadableDatabase();

		final Cursor cursor = db.query("Frab_User", FrabUser.FIELDS, "id IS ?", new String[] { String.valueOf(id) }, null,
				null, null, null);

		try {
			// On a cursor with no rows, isAfterLast is already true, so an unknown id goes
			// straight to the null return.
			if ((cursor != null) && !cursor.isAfterLast()) {
				if (cursor.moveToFirst()) {
					return new FrabUser(cursor);
				}
			}
		} finally {
			cursor.close();
			db.close();
		}
		return null;
	}

	/**
	 * 
	 * @param id
	 *            : The ID of the user stored in the database
	 */
	public synchronized void removeUser(final long id) {
		final SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.delete("Frab_User", "id IS ?", new String[] { String.valueOf(id) });
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * Remove all data of the database (to erase all information)
	 */
	public synchronized void removeAllUsers() {
		final SQLiteDatabase db = this.getWritableDatabase();

		try {
			// The where clause "1" matches every row, and with it delete reports how many rows
			// were removed.
			db.delete("Frab_User", "1", null);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * 
	 * @param user
	 *            : The user to be stored
	 * @return true if the insert or update was successfull
	 */
	public synchronized boolean insertUser(final FrabUser user) {
		final SQLiteDatabase db = this.getWritableDatabase();
		int result = 0;

		boolean success = false;

		// An id of -1 or below means the object was never stored, so only ids from 0 up try an
		// update first. For example, id 5 with an existing row makes update return 1 and succeed
		// without an insert. Id 5 with no row makes update return 0 and falls through to insert.
		if (user.id > -1) {
			result += db.update("Frab_User", user.getContent(), "id IS ?", new String[] { String.valueOf(user.id) });
		}

		if (result > 0) {
			success = true;
		} else {
			try {
				final long id = db.insert("Frab_User", null, user.getContent());

				// insert returns -1 on failure and the new rowid otherwise. The rowid is written
				// back into the object, narrowed to int.
				if (id > -1) {
					user.id = (int) id;
					success = true;
				}
			} catch (final SQLException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}

		}

		return success;
	}

	// ### FRAB FRIENDS FUNCTIONS ###
	/**
	 * 
	 * @return ArrayList<FrabFriends> Returns the list of all of the registered
	 *         friends, or null if the cursor is already past the last row
	 */
	public synchronized ArrayList<FrabFriends> getAllFriends() {
		final SQLiteDatabase db = this.getReadableDatabase();

		final ArrayList<FrabFriends> list = new ArrayList<FrabFriends>();

		// Returns null, not an empty list, when the table has no rows, because isAfterLast is true
		// on an empty cursor. If a row fails to load, the rows read so far are still returned.
		final Cursor cursor = db.query(FrabFriends.TABLE_NAME, null, null, null, null, null, null);

		try {
			if ((cursor != null) && !cursor.isAfterLast()) {
				try {
					// The cursor starts before the first row, so moveToNext visits every row,
					// including the first.
					while (cursor.moveToNext()) {
						list.add(new FrabFriends(cursor));
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return list;
			}
		} finally {
			cursor.close();
			db.close();
		}
		return null;
	}

	/**
	 * 
	 * @param id
	 *            Id of the Friend inside the database
	 * @return FrabFriends object encapsulating the information of the friends
	 */
	public synchronized FrabFriends getFriend(final long id) {
		final SQLiteDatabase db = this.getReadableDatabase();

		final Cursor cursor = db.query(FrabFriends.TABLE_NAME, FrabFriends.FIELDS, "id IS ?", new String[] { String.valueOf(id) }, null,
				null, null, null);

		try {
			if ((cursor != null) && !cursor.isAfterLast()) {
				if (cursor.moveToFirst()) {
					return new FrabFriends(cursor);
				}
			}
		} finally {
			cursor.close();
			db.close();
		}
		return null;
	}

	/**
	 * 
	 * @return FrabFriends object encapsulating the information of the friend
	 *         with the highest id
	 */
	public synchronized FrabFriends getLastFriend() {
		final SQLiteDatabase db = this.getReadableDatabase();

		// Sorting by id DESC puts the highest id first. An empty table gives null.
		final Cursor cursor = db.query(FrabFriends.TABLE_NAME, FrabFriends.FIELDS, null, null, null, null, "id DESC", null);

		try {
			if ((cursor != null) && !cursor.isAfterLast()) {
				if (cursor.moveToFirst()) {
					return new FrabFriends(cursor);
				}
			}
		} finally {
			cursor.close();
			db.close();
		}
		return null;
	}

	/**
	 * Removes the selected Friend from the database
	 * 
	 * @param id
	 *            : ID of the friend inside the database
	 */
	public synchronized void removeFriend(final long id) {
		final SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.delete(FrabFriends.TABLE_NAME, "id IS ?", new String[] { String.valueOf(id) });
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * Remove all the registered Friends in the database
	 */
	public synchronized void removeAllFriend() {
		final SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.delete(FrabFriends.TABLE_NAME, "1", null);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * Insert a Friend inside the database
	 * 
	 * @param frabFriends
	 *            : FrabFriends object that will be save inside the database
	 * @return True in case that the insert was successfull
	 */
	public synchronized boolean insertFriends(final FrabFriends frabFriends) {
		final SQLiteDatabase db = this.getWritableDatabase();
		int result = 0;

		boolean success = false;

		// Same update-then-insert rule as insertUser. FrabFriends.getContent includes the id, so
		// an insert after an update that matched nothing keeps the object's own id.
		if (frabFriends.id > -1) {
			result += db.update(FrabFriends.TABLE_NAME, frabFriends.getContent(), "id IS ?", new String[] { String.valueOf(frabFriends.id) });
		}

		if (result > 0) {
			success = true;
		} else {
			try {
				final long id = db.insert(FrabFriends.TABLE_NAME, null, frabFriends.getContent());

				if (id > -1) {
					frabFriends.id = (int) id;
					success = true;
				}
			} catch (final SQLException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}

		}
		db.close();

		return success;
	}

	// ### FRAB INVITATIONS FUNCTIONS ###
	/**
	 * 
	 * @param id
	 *            Id of the Invitation in the database
	 * @return FrabInvitations object that encapsulates the information of the invitation
	 */
	public synchronized FrabInvitations getInvitation(final long id) {
		final SQLiteDatabase db = this.getReadableDatabase();

		// Returns null when no invitation has this id. Only the cursor is closed in this method.
		final Cursor cursor = db.query(FrabInvitations.TABLE_NAME, FrabInvitations.FIELDS, FrabInvitations.COL_ID + " IS ?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		try {
			if ((cursor != null) && !cursor.isAfterLast()) {
				if (cursor.moveToFirst()) {
					return new FrabInvitations(cursor);
				}
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * 
	 * @return ArrayList of FrabInvitations containing all of the data of the invitations to groups from the SQLite database,
	 *         or null if the cursor is already past the last row
	 */
	public synchronized ArrayList<FrabInvitations> getAllInvitations() {
		final SQLiteDatabase db = this.getReadableDatabase();

		final ArrayList<FrabInvitations> list = new ArrayList<FrabInvitations>();

		final Cursor cursor = db.query(FrabInvitations.TABLE_NAME, null, null, null, null, null, null);

		try {
			// An empty table gives null rather than an empty list. A failure partway through the
			// loop still returns the invitations read so far.
			if ((cursor != null) && !cursor.isAfterLast()) {
				try {
					while (cursor.moveToNext()) {
						list.add(new FrabInvitations(cursor));
					}
					cursor.close();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return list;
			}
		} finally {
			cursor.close();
			db.close();
		}
		return null;
	}

	/**
	 * Removes an specify invitation stored in the database
	 * 
	 * @param id
	 *            Id of the invitation to be removed
	 */
	public synchronized void removeInvitation(final long id) {
		final SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.delete(FrabInvitations.TABLE_NAME, FrabInvitations.COL_ID + " IS ?", new String[] { String.valueOf(id) });
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * Removes all of the stored invitations in the database
	 */
	public synchronized void removeAllInvitations() {
		final SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.delete(FrabInvitations.TABLE_NAME, "1", null);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * 
	 * @param invitation
	 *            Invitation containing all of the data information about him
	 * @return True in case that the data was successfully inserted
	 */
	public synchronized boolean insertInvitation(final FrabInvitations invitation) {
		final SQLiteDatabase db = this.getWritableDatabase();
		int result = 0;

		boolean success = false;

		// Update first for ids from 0 up. An insert follows only when no row was changed.
		if (invitation.id > -1) {
			result += db.update(FrabInvitations.TABLE_NAME, invitation.getContent(), FrabInvitations.COL_ID + " IS ?",
					new String[] { String.valueOf(invitation.id) });
		}

		if (result > 0) {
			success = true;
			db.close();
		} else {
			try {
				final long id = db.insert(FrabInvitations.TABLE_NAME, null, invitation.getContent());

				if (id > -1) {
					invitation.id = (int) id;
					success = true;
				}
			} catch (final SQLException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}

		}

		return success;
	}

	// ### FRAB GROUPS FUNCTIONS ###
	
	/**
	 * 
	 * @return ArrayList of FrabGroups containing all of the data of the groups from the SQLite database
	 */
	public synchronized ArrayList<FrabGroups> getAllGroups() {
		final SQLiteDatabase db = this.getReadableDatabase();

		final ArrayList<FrabGroups> list = new ArrayList<FrabGroups>();

		try {
			// The query sits inside the try, so a query error also returns the list, which is
			// empty at that point. An empty table gives null.
			final Cursor cursor = db.query("Frab_Groups", null, null, null, null, null, null);

			if ((cursor != null) && !cursor.isAfterLast()) {
				while (cursor.moveToNext()) {
					list.add(new FrabGroups(cursor));
				}
				cursor.close();
				return list;
			}
			if (cursor != null)
				cursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
			return list;
		} finally {
			db.close();
		}
		return null;
	}

	/**
	 * 
	 * @param id
	 *            Id of the specific group stored in the database
	 * @return FrabGroups is a group that encapsulates all of the information of the group
	 */
	public synchronized FrabGroups getGroup(final long id) {
		final SQLiteDatabase db = this.getReadableDatabase();

		FrabGroups group = null;

		final Cursor cursor = db.query("Frab_Groups", FrabGroups.FIELDS, "id IS ?", new String[] { String.valueOf(id) },
				null, null, null, null);

		try {
			// Any error while reading the row leaves group null, the same result as no match.
			if ((cursor != null) && !cursor.isAfterLast()) {
				if (cursor.moveToFirst()) {
					group = new FrabGroups(cursor);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return group;
	}

	/**
	 * Remove the selected group from the database
	 * 
	 * @param id
	 *            Id of the group that the user want to remove
	 */
	public synchronized void removeGroup(final long id) {
		final SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.delete("Frab_Groups", "id IS ?", new String[] { String.valueOf(id) });
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * Remove all the stored groups from the database
	 */
	public synchronized void removeAllGroups() {
		final SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.delete("Frab_Groups", "1", null);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * 
	 * @param group
	 *            Group object with all the information that want to be saved in
	 *            the database
	 * @return TRUE if the group was successfully saved, else return FALSE
	 */
	public synchronized boolean insertGroup(final FrabGroups group) {
		final SQLiteDatabase db = this.getWritableDatabase();
		int result = 0;

		boolean success = false;

		// Same update-then-insert rule as the other insert methods. A rowid from a new insert is
		// written back into group.id.
		if (group.id > -1) {
			result += db.update("Frab_Groups", group.getContent(), "id IS ?", new String[] { String.valueOf(group.id) });
		}

		if (result > 0) {
			success = true;
			db.close();
		} else {
			try {
				final long id = db.insert("Frab_Groups", null, group.getContent());

				if (id > -1) {
					group.id = (int) id;
					success = true;
				}
			} catch (final SQLException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}

		}

		return success;
	}

	// ### FRAB PHOTOS FUNCTIONS ###

	/**
	 * 
	 * @param id
	 *            Id of the specified photo that is stored in the database
	 * @return FrabPhotos that encapsulates all of the information of the photo
	 */
	public synchronized FrabPhotos getPhoto(final long id) {
		final SQLiteDatabase db = this.getReadableDatabase();

		FrabPhotos photo = null;

		final Cursor cursor = db.query("Frab_Photos", FrabPhotos.FIELDS, "id IS ?", new String[] { String.valueOf(id) },
				null, null, null, null);

		try {
			// Returns null both when no row matches and when reading the row throws.
			if ((cursor != null) && !cursor.isAfterLast()) {
				if (cursor.moveToFirst()) {
					photo = new FrabPhotos(cursor);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return photo;
	}

	/**
	 * 
	 * @param id
	 *            ID of FrabPhoto that the user want to remove
	 */
	public synchronized void removePhoto(final long id) {
		final SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.delete("Frab_Photos", "id IS ?", new String[] { String.valueOf(id) });
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * Remove all of the stored photos in SQLite database
	 */
	public synchronized void removeAllPhotos() {
		final SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.delete("Frab_Photos", "1", null);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * 
	 * @param photo
	 *            FrabPhoto object that encapsulated all of the information to be stored
	 * @return TRUE in case that the data was saved successfully
	 */
	public synchronized boolean insertPhoto(final FrabPhotos photo) {
		final SQLiteDatabase db = this.getWritableDatabase();
		int result = 0;

		boolean success = false;

		// Update first for ids from 0 up. An insert follows only when zero rows were changed.
		if (photo.id > -1) {
			result += db.update("Frab_Photos", photo.getContent(), "id IS ?", new String[] { String.valueOf(photo.id) });
		}

		if (result > 0) {
			success = true;
			db.close();
		} else {
			try {
				final long id = db.insert("Frab_Photos", null, photo.getContent());

				if (id > -1) {
					photo.id = (int) id;
					success = true;
				}
			} catch (final SQLException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}

		}

		return success;
	}
}
