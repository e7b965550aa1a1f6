package com.bralavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eltalio.utilities.FrabAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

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
		api.frab_Create_Account("ana@example.org", "secret123", "ana", "+34 600 111 222", "1", "email");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginNeedsAnActiveAccountAndTheRightPassword() throws Exception {
		api.frab_GetToken("ana@example.org:secret123", "gcm-1");
		assertEquals(97, api.getjObj().getInt("code"));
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
		assertEquals(401, api.getjObj().getInt("code"));
	}

	@Test
	public void anUploadedPhotoIsServedBackAtItsUrl() throws Throwable {
		api.frab_activate_account("ana@example.org", "secret123");
		api.frab_GetToken("ana@example.org:secret123", "");
		String token = api.getjObj().getString("token");
		api.frab_create_group_by_user(token, "newgroup", "Trip", "Summer trip", "");
		api.frab_get_groups_by_user(token, "groups");
		String groupId = api.getjObj().getJSONArray("groups").getJSONObject(0).getString("id");

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		api.frab_upload_photo(token, "uploadPhoto", file.getAbsolutePath(), groupId, "Beach day", 80);

		api.frab_get_ranking_photos_by_group(token, "getTopPhotos", groupId);
		JSONObject photo = api.getjObj().getJSONArray("top_photos").getJSONObject(0);
		assertEquals("Beach day", photo.getString("title"));
		assertTrue(photo.isNull("score"));
		try (InputStream in = new URL(photo.getString("url")).openStream()) {
			byte[] served = in.readAllBytes();
			assertArrayEquals(Files.readAllBytes(file.toPath()), served);
			assertEquals(8, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
		}
	}
}
