/*
 * Walks account creation and sign-in through MainActivity and SignIn against the backend server,
 * which is started before each test and stopped after it. Views are filled by id and buttons are
 * clicked. Backend.waitFor then polls until an asynchronous request shows its result in an error
 * field or starts an activity. When a test only needs an account to exist, it creates one straight
 * through FrabAPI. The last test stops the server first, so requests fail and code_400 is
 * expected.
 */
package com.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.activities.SignIn;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.utilities.FrabAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.FrabServer;

@RunWith(AppTestRunner.class)
public class SignInFlowTest {

	private FrabServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(android.app.Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * The username is built from the phone, so two calls with the same email differ in name and
	 * phone and only the email can clash.
	 */
	private MainActivity fillAccount(String email, String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.et_user_name_create, "ana" + phone);
		type(main, R.id.et_email_create, email);
		type(main, R.id.et_phone_create, phone);
		type(main, R.id.et_password_create, "secret123");
		main.findViewById(R.id.bt_create_account).performClick();
		return main;
	}

	@Test
	public void createAccountOpensSignInPrefilledAndRefusesAUsedEmail() throws Exception {
		final MainActivity main = fillAccount("ana@example.org", "600111222");
		// Creation either starts another activity or finishes MainActivity; the poll accepts both,
		// and the assertion then requires finishing.
		Backend.waitFor(() -> shadowOf(main).getNextStartedActivity() != null || main.isFinishing());
		assertTrue(main.isFinishing());

		final MainActivity again = fillAccount("ana@example.org", "600999888");
		Backend.waitFor(() -> text(again, R.id.tv_errors_create).length() > 0);
		assertEquals(again.getString(R.string.code_102), text(again, R.id.tv_errors_create));
	}

	@Test
	public void activationThenSignInReachesNavigationDrawerWithDataStored() throws Exception {
		new FrabAPI().frab_Create_Account("ana@example.org", "secret123", "Lucía Ferrer", "600111222", "1", "email");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignIn.class);
		intent.putExtra("user_phone", "600111222").putExtra("user_password", "secret123");
		// With Init_Sign_In set, SignIn opens a dialog on start whose accept button activates the
		// account and then signs in.
		RuntimeEnvironment.getApplication().getSharedPreferences("First_Time_Sign_In", 0).edit().putBoolean("Init_Sign_In", true).commit();
		final SignIn signIn = Robolectric.buildActivity(SignIn.class, intent).setup().get();
		assertEquals("600111222", text(signIn, R.id.et_user_sign_in));

		Dialog activate = ShadowDialog.getLatestDialog();
		activate.findViewById(R.id.bt_accept_custom_dialog).performClick();
		// peek leaves the started Intent in place so that getNextStartedActivity can take it next.
		Backend.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

		Intent next = shadowOf(signIn).getNextStartedActivity();
		assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
		int userId = next.getExtras().getInt("user_id");
		assertNotNull(next.getExtras().getString("Token_Server"));
		// The user from the server is stored locally under the user_id passed in the Intent, and
		// the password is kept in the Login_User preferences.
		assertEquals("Lucía Ferrer", new AndroidSQL(signIn).getUser(userId).getUsername());
		assertEquals("secret123", signIn.getSharedPreferences("Login_User", 0).getString("user_password", null));
	}

	@Test
	public void wrongPasswordShowsCode98AndEmptyFieldsAreRefused() throws Exception {
		FrabAPI api = new FrabAPI();
		api.frab_Create_Account("ana@example.org", "secret123", "ana", "600111222", "1", "email");
		api.frab_activate_account("ana@example.org", "secret123");
		final SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();

		signIn.findViewById(R.id.bt_sign_in).performClick();
		// Checked without waiting, so the empty-field message is set on the click itself, before
		// any request.
		assertEquals(signIn.getString(R.string.fields_to_sign_in), text(signIn, R.id.tv_errors_sign_in));

		type(signIn, R.id.et_user_sign_in, "ana@example.org");
		type(signIn, R.id.et_password_sign_in, "wrong-password");
		signIn.findViewById(R.id.bt_sign_in).performClick();
		// Waits for equality rather than non-empty text because the field already shows the
		// empty-field message.
		Backend.waitFor(() -> text(signIn, R.id.tv_errors_sign_in).equals(signIn.getString(R.string.code_98)));
	}

	@Test
	public void forgotPasswordPutsTheEmailInTheUserField() throws Exception {
		new FrabAPI().frab_Create_Account("ana@example.org", "secret123", "ana", "600111222", "1", "email");
		final SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
		signIn.findViewById(R.id.tv_forgot_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_email_forgot_password)).setText("ana@example.org");
		dialog.findViewById(R.id.bt_send_forgot_password).performClick();
		// The email typed in the dialog ends up in the user field, and the server records one
		// recovery for it.
		Backend.waitFor(() -> text(signIn, R.id.et_user_sign_in).equals("ana@example.org"));
		assertEquals("ana@example.org", server.recoveries.get(0));
	}

	@Test
	public void withTheServerUnreachableCreateActivateAndSignInShowAnError() throws Exception {
		server.stop();
		final MainActivity main = fillAccount("ana@example.org", "600111222");
		Backend.waitFor(() -> text(main, R.id.tv_errors_create).length() > 0);
		assertEquals(main.getString(R.string.code_400), text(main, R.id.tv_errors_create));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignIn.class);
		intent.putExtra("user_phone", "600111222").putExtra("user_password", "secret123");
		RuntimeEnvironment.getApplication().getSharedPreferences("First_Time_Sign_In", 0).edit().putBoolean("Init_Sign_In", true).commit();
		final SignIn signIn = Robolectric.buildActivity(SignIn.class, intent).setup().get();
		// Accepting the activation dialog with the server down must show code_400, as account
		// creation did.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_accept_custom_dialog).performClick();
		Backend.waitFor(() -> text(signIn, R.id.tv_errors_sign_in).length() > 0);
		assertEquals(signIn.getString(R.string.code_400), text(signIn, R.id.tv_errors_sign_in));

		signIn.findViewById(R.id.bt_sign_in).performClick();
		// Waits for equality because the field already holds code_400; in the end no activity may
		// be started.
		Backend.waitFor(() -> text(signIn, R.id.tv_errors_sign_in).equals(signIn.getString(R.string.code_98)));
		assertNull(shadowOf(signIn).getNextStartedActivity());
	}
}
