/*
 * Follows app start-up from the splash screen against the test server. It covers the path through
 * welcome to login, leaving with back during the splash, and a blocked version whose dialog closes
 * the app.
 */
package com.solvelin.Solvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class StartupTest extends AppTest {

	@Test
	public void splashGoesThroughWelcomeToLogin() throws Exception {
		// The application object must be the app's own class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof SolvelinApplication);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits until the server has recorded the app start; idleFor then runs the main-thread
		// posts due within five seconds.
		waitFor(() -> recorded("AppStart", "NoAction"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		Intent welcome = shadowOf(splash).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		WelcomeActivity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		// Welcome forwards to login straight after setup, with no input.
		Intent login = shadowOf(welcomeActivity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertEquals(View.VISIBLE, loginActivity.findViewById(R.id.login_create).getVisibility());
		assertEquals(View.VISIBLE, loginActivity.findViewById(R.id.login_facebook).getVisibility());
	}

	@Test
	public void backDuringTheSplashLeavesTheApp() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// After back, the splash starts nothing, even once its delayed posts have run.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void blockedClientSeesTheMessageAndOkClosesTheApp() throws Exception {
		// A minimum version of 2 is enough for the server to refuse this build.
		server.setMinVersion(2);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This version of Solvelin is no longer supported. Please update the app.",
				shadowOf(dialog).getMessage().toString());
		// The test's OK is the dialog's negative button, which finishes the splash without
		// starting anything.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
