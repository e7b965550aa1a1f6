/*
 * Exercises the AndroidSQL local store under Robolectric by writing rows through its insert
 * methods and reading them back through its getters. The tests expect every table to start empty,
 * and an empty table to answer null rather than an empty list. Inserting a row whose id already
 * exists must replace that row, not add a second one. deleteDB and onUpgrade must both leave the
 * tables empty, and photos must keep the user and group ids they were stored with.
 */
package com.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabFriends;
import com.eltalio.sql.FrabGroups;
import com.eltalio.sql.FrabInvitations;
import com.eltalio.sql.FrabPhotos;
import com.eltalio.sql.FrabUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AndroidSQLTest {

	/**
	 * JUnit makes a new test-class instance for each test method, so every test gets its own
	 * AndroidSQL built on Robolectric's application.
	 */
	private final AndroidSQL sql = new AndroidSQL(RuntimeEnvironment.getApplication());

	@Test
	public void emptyTablesGiveNull() {
		assertNull(sql.getAllGroups());
		assertNull(sql.getAllFriends());
		assertNull(sql.getAllInvitations());
		assertNull(sql.getUser(1));
	}

	@Test
	public void rowsAreStoredReadBackAndUpdatedInPlace() {
		sql.insertUser(new FrabUser(7, "ana", "ana@example.org", "600111222", "null", "hi", "null", "1"));
		// Same id 7 as the row above, so this row replaces it: the username and score change, and
		// the genre "1" is carried in the new row too.
		sql.insertUser(new FrabUser(7, "ana b", "ana@example.org", "600111222", "4.5", "hi", "null", "1"));
		FrabUser user = sql.getUser(7);
		assertEquals("ana b", user.getUsername());
		assertEquals("4.5", user.getScore());
		assertEquals("1", user.getGenre());

		sql.insertFriends(new FrabFriends(3, "bob", "bob@example.org", "600333444", "null", "", "null", "0", null));
		sql.insertFriends(new FrabFriends(3, "bobby", "bob@example.org", "600333444", "null", "", "null", "0", null));
		// Two inserts with id 3 leave one row, holding the second insert's username.
		assertEquals(1, sql.getAllFriends().size());
		assertEquals("bobby", sql.getFriend(3).getUsername());

		sql.insertInvitation(new FrabInvitations(9, "bob", "12", "Trip"));
		assertEquals("Trip", sql.getAllInvitations().get(0).getGroup_name());

		sql.insertGroup(new FrabGroups(12, "7", "Trip", "null", "Summer", "2", "5", "2014-05-01 10:00:00", 3));
		FrabGroups group = sql.getGroup(12);
		// Read, modify, write back: new photos 3 becomes 2 and photos "5" becomes "6", then the
		// insert with the same id 12 updates the row in place and keeps owner "7".
		group.setNewPhotos(group.getNewPhotos() - 1);
		group.setPhotos(String.valueOf(Integer.valueOf(group.getPhotos()) + 1));
		sql.insertGroup(group);
		assertEquals(1, sql.getAllGroups().size());
		assertEquals(2, sql.getGroup(12).getNewPhotos());
		assertEquals("6", sql.getGroup(12).getPhotos());
		assertEquals("7", sql.getGroup(12).getOwner());
	}

	@Test
	public void deleteDBEmptiesEverything() {
		sql.insertUser(new FrabUser(1, "ana", "a@example.org", "1", "null", "", "null", "0"));
		sql.insertFriends(new FrabFriends(2, "bob", "b@example.org", "2", "null", "", "null", "0", null));
		sql.insertInvitation(new FrabInvitations(3, "bob", "4", "G"));
		sql.insertGroup(new FrabGroups(4, "2", "G", "null", "", "1", "0", "2014-05-01 10:00:00", 0));
		sql.deleteDB();
		assertNull(sql.getUser(1));
		assertNull(sql.getAllFriends());
		assertNull(sql.getAllInvitations());
		assertNull(sql.getAllGroups());
	}

	@Test
	public void photosAreStoredWithTheirOwnUserAndGroup() {
		sql.insertPhoto(new FrabPhotos(5, "http://h/5.jpg", "Hill", 7, 12, "2014-05-01 10:00:00", "5.jpg"));
		FrabPhotos photo = sql.getPhoto(5);
		assertEquals(7, photo.getUserId());
		assertEquals(12, photo.getGroupId());
		assertEquals("Hill", photo.getTitle());
	}

	@Test
	public void anUpgradeRecreatesEmptyTables() {
		sql.insertGroup(new FrabGroups(4, "2", "G", "null", "", "1", "0", "2014-05-01 10:00:00", 0));
		// Calls the upgrade hook directly with versions 1 to 2; the group written before is gone,
		// and the table still takes new rows afterwards.
		sql.onUpgrade(sql.getWritableDatabase(), 1, 2);
		assertNull(sql.getAllGroups());
		sql.insertGroup(new FrabGroups(4, "2", "G", "null", "", "1", "0", "2014-05-01 10:00:00", 0));
		assertEquals("G", sql.getGroup(4).getName());
	}
}
