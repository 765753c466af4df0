/*
 * Drives the settings screen against the test server from AppTest: choosing a favourite team,
 * clearing it with a second tap, sending each change, and logging out. Each activity is built by
 * hand from the intent its predecessor started, taken with next.
 */
package com.solvelin.Solvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.network.NetworkRequest;
import com.solvelin.Solvelin.model.TeamSeason;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

	/**
	 * Looks for a favourite-team view statistic whose description starts with the uuid, the team
	 * id and a space. The trailing space keeps id 2 from matching 21, and a cleared favourite is
	 * matched as -9223372036854775808.
	 */
	private boolean favoriteSent(long teamId) {
		String uuid = SolvelinEngine.getEngine().getUuid();
		for (JsonObject statistic : server.getViewStatistics()) {
			if ("SettingsFavoriteTeamSelected".equals(statistic.get("view").getAsString())
					&& statistic.get("description").getAsString().startsWith(uuid + " " + teamId + " ")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void favouriteTeamIsChosenClearedBySecondTapAndSent() throws Exception {
		MainActivity main = startMain(Long.MIN_VALUE);
		main.findViewById(R.id.tab_settings).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next(main)).setup().get();
		assertEquals("fan@example.com", ((TextView) settings.findViewById(R.id.username)).getText().toString());
		GridView grid = (GridView) settings.findViewById(R.id.team_selector_grid);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount());
		// A team season with only ids set is appended, and the adapter must still build a row for
		// it.
		TeamSeason unknownTeam = NetworkRequest.getMapper().fromJson("{\"id\":99,\"team_id\":99}", TeamSeason.class);
		((ArrayAdapter<TeamSeason>) grid.getAdapter()).add(unknownTeam);
		assertNotNull(grid.getAdapter().getView(4, null, grid));

		grid.performItemClick(null, 1, 1);
		// Position 1 and row id 1 yield favourite 2, so the value comes from the item at that
		// position, not from the click's numbers.
		assertEquals(2, SolvelinEngine.getEngine().getUser().getFavoriteTeam());
		// Freshly built views show the selection, so the highlight does not depend on a view kept
		// from earlier.
		assertTrue(grid.getAdapter().getView(1, null, grid).findViewById(R.id.team_logo).isSelected());
		assertFalse(grid.getAdapter().getView(0, null, grid).findViewById(R.id.team_logo).isSelected());
		waitFor(() -> favoriteSent(2));

		Robolectric.buildActivity(SplashActivity.class).setup();
		// After the splash screen starts, the server holds 2 as this uuid's favourite.
		waitFor(() -> Long.valueOf(2).equals(server.getFavoriteTeams().get(SolvelinEngine.getEngine().getUuid())));

		grid.performItemClick(null, 1, 1);
		assertEquals(Long.MIN_VALUE, SolvelinEngine.getEngine().getUser().getFavoriteTeam());
		assertFalse(grid.getAdapter().getView(1, null, grid).findViewById(R.id.team_logo).isSelected());
		waitFor(() -> favoriteSent(Long.MIN_VALUE));
	}

	@Test
	public void logoutClearsTheUserAndTheFacebookSession() throws Exception {
		MainActivity main = startMain(Long.MIN_VALUE);
		Session.setSignedInAccount("lynx.fan");
		Session.openActiveSession(main);
		SolvelinEngine.getEngine().setSession(Session.getActiveSession());

		main.findViewById(R.id.tab_settings).performClick();
		Intent intent = next(main);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		settings.findViewById(R.id.logout_button).performClick();
		// Logout finishes the settings screen with result 323. That result is handed back to the
		// main screen by hand, since nothing delivers it here.
		assertTrue(settings.isFinishing());
		assertEquals(323, shadowOf(settings).getResultCode());

		shadowOf(main).receiveResult(intent, 323, null);
		// On that result the main screen finishes, drops the user and session, closes the Facebook
		// session and starts login.
		assertTrue(main.isFinishing());
		assertNull(SolvelinEngine.getEngine().getUser());
		assertNull(SolvelinEngine.getEngine().getSession());
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}
}
