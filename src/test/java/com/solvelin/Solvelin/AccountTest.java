/*
 * Drives LoginActivity and ResetPasswdActivity under Robolectric against the in-process server
 * that AppTest starts. It covers registration, login to an existing account, Facebook login and
 * password reset. Each test types into the fields, presses a button and then waits through
 * waitForDialog or next, so its asserts run only after the main looper has delivered the
 * background answer. After a successful path the engine's user, token and stored record are
 * checked.
 */
package com.solvelin.Solvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.Session;
import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTest {

	@Test
	public void registrationShowsEachRefusalThenStoresTheUser() throws Exception {
		// A fresh LoginActivity opens in create mode: the terms box is unchecked and the
		// forgot-password link is gone.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		CheckBox agree = (CheckBox) login.findViewById(R.id.login_agree);
		assertFalse(agree.isChecked());
		assertTrue(agree.getText().toString().startsWith("I accept the terms of use"));
		assertEquals(View.GONE, login.findViewById(R.id.login_forgot_password).getVisibility());

		// The refusals come in order. The unchecked box refuses even valid input, and once it is
		// ticked the duplicate, invalid-address and too-simple-password cases each show their own
		// dialog.
		submit(login, "new@example.com", "secret99");
		waitForDialog(login, R.string.terms_must_be_accepted);
		agree.setChecked(true);
		submit(login, "existing@example.com", "secret99");
		waitForDialog(login, R.string.registration_failed_duplicate_email);
		submit(login, "not-an-address", "x");
		waitForDialog(login, R.string.registration_failed_invalid_email);
		submit(login, "new@example.com", "abc");
		waitForDialog(login, R.string.registration_failed_password_too_simple);
		submit(login, "new@example.com", "secret99");

		// The fifth submit succeeds, and the created account must then hold a token and the
		// accepted terms.
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		User user = SolvelinEngine.getEngine().getUser();
		assertEquals("new@example.com", user.getName());
		assertTrue(user.hasToken());
		assertTrue(SolvelinEngine.getEngine().isTermsApproved());
		// The stored user record must include the address and must not include the password.
		String stored = login.getSharedPreferences("solvelin_user", 0).getString("user", "");
		assertTrue(stored.contains("new@example.com"));
		assertFalse(stored.contains("secret99"));

		// A second LoginActivity, started while a user is stored, finishes at once and goes
		// straight to MainActivity.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void existingAccountLogsInWithTheRightPassword() throws Exception {
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		first.findViewById(R.id.login_existing).performClick();
		// The login-existing button restarts LoginActivity with Uri.EMPTY as its data, which puts
		// the new screen into login mode.
		Intent existing = next(first);
		assertEquals(Uri.EMPTY, existing.getData());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, existing).setup().get();
		// In login mode the Facebook button is gone, the terms box is hidden but keeps its space,
		// and the forgot-password link shows.
		assertEquals(View.GONE, login.findViewById(R.id.login_facebook).getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.login_agree).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_forgot_password).getVisibility());
		submit(login, "existing@example.com", "wrong password");
		waitForDialog(login, R.string.email_or_password_does_not_match);
		// A refused login must leave no user in the engine.
		assertNull(SolvelinEngine.getEngine().getUser());

		submit(login, "existing@example.com", "hockey123");
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(113, shadowOf(login).getResultCode());
		assertTrue(SolvelinEngine.getEngine().getUser().hasToken());
	}

	@Test
	public void facebookLoginThroughTheStandIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_facebook).performClick();
		// With no account signed in, the first click settles on the looper without starting an
		// activity or closing the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertNull(SolvelinEngine.getEngine().getUser());

		// A signed-in account makes the next click succeed; AppTest clears the account after each
		// test so it does not leak into the others.
		Session.setSignedInAccount("lynx.fan");
		login.findViewById(R.id.login_facebook).performClick();
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		User user = SolvelinEngine.getEngine().getUser();
		assertEquals("lynx.fan", user.getName());
		assertTrue(user.isFacebook());
		// A Facebook user has a name but no token, and the engine keeps the active Session.
		assertFalse(user.hasToken());
		assertEquals(Session.getActiveSession(), SolvelinEngine.getEngine().getSession());
	}

	@Test
	public void passwordResetFromTheLoginScreen() throws Exception {
		// Data set to Uri.EMPTY opens the screen in login mode, where the forgot-password link is
		// visible.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().setData(Uri.EMPTY)).setup().get();
		login.findViewById(R.id.login_forgot_password).performClick();
		Intent intent = next(login);
		assertEquals(ResetPasswdActivity.class.getName(), intent.getComponent().getClassName());

		ResetPasswdActivity reset = Robolectric.buildActivity(ResetPasswdActivity.class, intent).setup().get();
		// Submitting an empty address must be refused before any reset is tried.
		reset.findViewById(R.id.new_passwd).performClick();
		waitForDialog(reset, R.string.reset_passwd_empty);
		// Pressing the neutral button must remove the dialog fragment tagged modalDialog once the
		// looper runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reset.getSupportFragmentManager().findFragmentByTag("modalDialog"));
		// An unknown address fails and a known one succeeds, and each result shows its own dialog.
		type(reset, R.id.new_passwd_username, "nobody@example.com");
		reset.findViewById(R.id.new_passwd).performClick();
		waitForDialog(reset, R.string.reset_passwd_fail);
		type(reset, R.id.new_passwd_username, "existing@example.com");
		reset.findViewById(R.id.new_passwd).performClick();
		waitForDialog(reset, R.string.reset_passwd_ok);
	}
}
