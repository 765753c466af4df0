package com.solvelin.Solvelin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.model.LeagueSeason;
import com.solvelin.Solvelin.model.TeamSeason;
import com.solvelin.Solvelin.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The app under Robolectric, with the server replacement running in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
		Session.setSignedInAccount(null);
	}

	/**
	 * Runs the main looper, where the background work answers, until the condition holds.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Whether the server has recorded a view statistic of this view and action.
	 */
	protected boolean recorded(String view, String action) {
		for (JsonObject statistic : server.getViewStatistics()) {
			if (view.equals(statistic.get("view").getAsString()) && action.equals(statistic.get("action").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The message of the dialog on screen, when it is not a progress dialog.
	 */
	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static void waitForDialog(Activity activity, int message) throws Exception {
		waitFor(() -> activity.getString(message).equals(dialogMessage()));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills in the login screen and presses its create (or, for an existing account, login) button.
	 */
	protected static void submit(LoginActivity login, String email, String password) {
		type(login, R.id.loginUserName, email);
		type(login, R.id.loginPassword, password);
		login.findViewById(R.id.login_create).performClick();
	}

	/**
	 * The next activity that activity starts, once it has started one.
	 */
	protected static Intent next(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Brings the Database up to date from the server, as the splash does.
	 */
	protected static void sync() throws Exception {
		final boolean[] done = new boolean[1];
		SolvelinEngine.getEngine().getStore().getTeamsSeasons(new Store.StoreCallback<LeagueSeason, List<TeamSeason>>() {
			@Override
			public void dataAvailable(LeagueSeason key, List<TeamSeason> value) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	/**
	 * MainActivity for a logged-in user, on an up-to-date Database.
	 */
	protected static MainActivity startMain(long favoriteTeam) throws Exception {
		sync();
		User user = new User();
		user.setName("fan@example.com");
		user.setToken("token");
		user.setFavoriteTeam(favoriteTeam);
		SolvelinEngine.getEngine().setUser(user);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
