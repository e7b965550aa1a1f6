/*
 * Checks FrabAPI's calls against a fresh backend for each test. setUp creates ana's account
 * without activating it, and tearDown stops the server. The tests cover the login reply codes and
 * token use, photo upload and download, values travelling whole in the request body, and how a
 * failed call leaves the api's reply.
 */
package com.bralavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eltalio.utilities.FrabAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.backend.FrabServer;

/** FrabAPI's calls as the app makes them, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class FrabAPITest {

	private FrabServer server;
	private FrabAPI api;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		api = new FrabAPI();
		// Created but not activated, so each test decides whether and how the account becomes
		// active.
		api.frab_Create_Account("ana@example.org", "secret123", "ana", "+34 600 111 222", "1", "email");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginNeedsAnActiveAccountAndTheRightPassword() throws Exception {
		api.frab_GetToken("ana@example.org:secret123", "gcm-1");
		// Before activation the login answers 97, a wrong password answers 98, and a good login
		// answers 99 together with a token.
		assertEquals(97, api.getjObj().getInt("code"));
		// The account was created with "+34 600 111 222", yet "600111222" is accepted for it here
		// and for login below.
		api.frab_activate_account("600111222", "secret123");
		assertEquals(200, api.getjObj().getInt("code"));

		api.frab_GetToken("ana@example.org:wrong", "gcm-1");
		assertEquals(98, api.getjObj().getInt("code"));
		api.frab_GetToken("600111222:secret123", "gcm-1");
		JSONObject answer = api.getjObj();
		assertEquals(99, answer.getInt("code"));

		api.frab_get_user_profile(answer.getString("token"), "me");
		assertEquals("ana", api.getjObj().getString("username"));
		api.frab_get_user_profile("not-a-token", "me");
		// A token the server never issued is answered with 401.
		assertEquals(401, api.getjObj().getInt("code"));
	}

	@Test
	public void anUploadedPhotoIsServedBackAtItsUrl() throws Throwable {
		api.frab_activate_account("ana@example.org", "secret123");
		api.frab_GetToken("ana@example.org:secret123", "");
		String token = api.getjObj().getString("token");
		api.frab_create_group_by_user(token, "newgroup", "Trip", "Summer trip", "");
		api.frab_get_groups_by_user(token, "groups");
		// The new group is ana's only one, so it is at index 0.
		String groupId = api.getjObj().getJSONArray("groups").getJSONObject(0).getString("id");

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		byte[] original = Files.readAllBytes(file.toPath());
		api.frab_upload_photo(token, "uploadPhoto", file.getAbsolutePath(), groupId, "Beach & sea #1", 80);
		assertEquals(0, api.getjObj().getInt("code"));
		// Uploading does not change the local file.
		assertArrayEquals(original, Files.readAllBytes(file.toPath()));

		api.frab_get_ranking_photos_by_group(token, "getTopPhotos", groupId);
		JSONObject photo = api.getjObj().getJSONArray("top_photos").getJSONObject(0);
		assertEquals("Beach & sea #1", photo.getString("title"));
		// A photo nobody has scored has a JSON null score.
		assertTrue(photo.isNull("score"));
		try (InputStream in = new URL(photo.getString("url")).openStream()) {
			byte[] served = in.readAllBytes();
			// The served bytes decode back to the 8-pixel-wide picture that was uploaded.
			assertEquals(8, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
		}

		// Group "999" is not one of ana's groups, so the upload is refused with 403.
		api.frab_upload_photo(token, "uploadPhoto", file.getAbsolutePath(), "999", "Elsewhere", 80);
		assertEquals(403, api.getjObj().getInt("code"));
	}

	@Test
	public void valuesGoWholeInTheBodyAndNotInTheUrl() throws Exception {
		// A quote, ampersand, plus, space and hash in the password, and a non-ASCII name, must all
		// survive the request encoding unchanged.
		String password = "a\"b&c+d #1";
		api.frab_Create_Account("bo@example.org", password, "Łukasz 日本", "600222333", "0", "email");
		api.frab_activate_account("bo@example.org", password);
		assertEquals(200, api.getjObj().getInt("code"));
		api.frab_GetToken("bo@example.org:" + password, "");
		api.frab_get_user_profile(api.getjObj().getString("token"), "me");
		assertEquals("Łukasz 日本", api.getjObj().getString("username"));

		List<URI> asked = new ArrayList<URI>();
		// A second server on a free port that records each request URI and answers 200 with no
		// body at all (length -1).
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			asked.add(ex.getRequestURI());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		try {
			// Repointed at the empty server before the new FrabAPI makes its call; the property is
			// not set back afterwards.
			System.setProperty("frab.host", "127.0.0.1:" + empty.getAddress().getPort());
			FrabAPI emptyReplies = new FrabAPI();
			assertTrue(emptyReplies.frab_activate_account("bo@example.org", password) < 0);
			assertNull(emptyReplies.getjObj());
			// No query string: the account values went in the request body.
			assertNull(asked.get(0).getRawQuery());
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void aFailedCallAfterAGoodOneIsAnErrorWithNoReply() throws Exception {
		assertEquals(0, api.frab_activate_account("ana@example.org", "secret123"));
		assertEquals(200, api.getjObj().getInt("code"));
		// With the server gone the same call returns a negative result, and the earlier reply is
		// cleared to null instead of being left in place.
		server.stop();
		assertTrue(api.frab_activate_account("ana@example.org", "secret123") < 0);
		assertNull(api.getjObj());
	}
}
