/*
 * Checks model and component rules directly under Robolectric, with no server or activity:
 * registration failure causes, compact standings order and colours, league-season update times, a
 * player-season parcel round trip and ad type parsing. Every fixture is JSON read by the app's own
 * mapper through json, and the tests share no state.
 */
package com.solvelin.Solvelin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvelin.Solvelin.engine.network.NetworkRequest;
import com.solvelin.Solvelin.model.Ad;
import com.solvelin.Solvelin.model.LeagueSeason;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.model.RegisterResponse;
import com.solvelin.Solvelin.model.RegisterResponseFailed;
import com.solvelin.Solvelin.model.TeamSeason;
import com.solvelin.Solvelin.view.components.StandingsComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Single quotes become double quotes so fixtures need no escaping; an apostrophe inside a
	 * value would be changed too.
	 */
	private static <T> T json(String text, Class<T> type) {
		return NetworkRequest.getMapper().fromJson(text.replace('\'', '"'), type);
	}

	private static RegisterResponse.Cause cause(String errors) {
		return json(errors, RegisterResponseFailed.class).failCause();
	}

	@Test
	public void registrationFailCause() {
		// These pin a precedence: a taken email outranks a short password, which outranks an
		// invalid or reserved email. Other email or password messages fall to Email or Password,
		// and an empty map gives NoCause.
		assertEquals(RegisterResponse.Cause.DuplicateEmail, cause("{'email':['has already been taken'],'password':['is too short']}"));
		assertEquals(RegisterResponse.Cause.InvalidEmail, cause("{'email':['is invalid']}"));
		assertEquals(RegisterResponse.Cause.Email, cause("{'email':['is reserved']}"));
		assertEquals(RegisterResponse.Cause.PasswordTooSimple, cause("{'email':['is invalid','is reserved'],'password':['is too short (minimum is 6 characters)']}"));
		assertEquals(RegisterResponse.Cause.Password, cause("{'password':['is common']}"));
		assertEquals(RegisterResponse.Cause.NoCause, cause("{}"));
	}

	@Test
	public void compactStandingsOrderAndColours() {
		// Order follows predicted points, not rank. B beats A on predicted wins, 10 to 9. Among C,
		// D and E, goal difference puts C (10) after D and E (11 each), and E beats D on goals
		// for, 35 to 25. G precedes F only by rank.
		List<TeamSeason> teams = new ArrayList<TeamSeason>(asList(json("["
				+ "{'name':'F','rank':7,'predicted_points':10},"
				+ "{'name':'A','rank':1,'games_played':10,'predicted_games_played':11,'points':20,'predicted_points':30,'predicted_games_won':9},"
				+ "{'name':'C','games_won':6,'predicted_games_won':6,'rank':3,'predicted_points':20,'predicted_goals_for':30,'predicted_goals_against':20},"
				+ "{'name':'G','rank':6,'predicted_points':10},"
				+ "{'name':'D','games_won':6,'predicted_games_won':6,'rank':4,'predicted_points':20,'predicted_goals_for':25,'predicted_goals_against':14},"
				+ "{'name':'B','rank':2,'games_won':8,'predicted_points':30,'predicted_games_won':10},"
				+ "{'name':'E','games_won':6,'predicted_games_won':6,'rank':5,'predicted_points':20,'predicted_goals_for':35,'predicted_goals_against':24}"
				+ "]", TeamSeason[].class)));
		StandingsComponent standings = new StandingsComponent(RuntimeEnvironment.getApplication());
		standings.populateViewWithTeamStatistics(standings, teams);

		ViewGroup container = (ViewGroup) standings.findViewById(R.id.standings_container);
		List<String> names = new ArrayList<String>();
		List<Integer> colours = new ArrayList<Integer>();
		for (int i = 0; i < container.getChildCount(); i++) {
			TextView name = (TextView) container.getChildAt(i).findViewById(R.id.standings_team_name);
			if (name != null) {
				names.add(name.getText().toString());
				colours.add(name.getCurrentTextColor());
			}
		}
		assertEquals(asList("B", "A", "E", "D", "C", "G", "F"), names);
		assertEquals(8, container.getChildCount());
		// Eight children for seven teams: a row without a team name sits after the sixth team.
		assertNull(container.getChildAt(6).findViewById(R.id.standings_team_name));
		int plain = colours.get(2);
		// Only the first two rows get colours of their own, green then red; the rest share a third
		// one.
		assertEquals(asList(Color.GREEN, Color.RED, plain, plain, plain, plain, plain), colours);
		assertFalse(plain == Color.RED || plain == Color.GREEN);
		TextView aPoints = (TextView) container.getChildAt(1).findViewById(R.id.standings_team_points);
		// Team A has 20 actual points, but the row shows its 30 predicted points.
		assertEquals("30", aPoints.getText().toString());
	}

	@Test
	public void leagueSeasonUpdatedAtInBothForms() throws Exception {
		LeagueSeason season = new LeagueSeason();
		// Digits are read as epoch milliseconds and a yyyy-MM-dd string as a date in the default
		// time zone. Other text gives 0 instead of failing.
		season.setUpdatedAt("1450000000000");
		assertEquals(1450000000000L, season.getUpdatedAt());
		season.setUpdatedAt("2015-12-13");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2015-12-13").getTime(), season.getUpdatedAt());
		season.setUpdatedAt("soon");
		assertEquals(0, season.getUpdatedAt());
	}

	@Test
	public void playerSeasonParcelRoundTrip() {
		PlayerSeason sent = json("{'id':106,'player_id':6,'player_name':'Ville Vaara','total_points':14,'shooting_percentage':16.3,'position':'puolustaja'}", PlayerSeason.class);
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// Writing leaves the position at the end, so it must be rewound before reading back.
		parcel.setDataPosition(0);
		PlayerSeason received = PlayerSeason.CREATOR.createFromParcel(parcel);
		assertEquals(106, received.getId());
		assertEquals("Ville Vaara", received.getPlayerName());
		assertEquals(14, received.getTotalPoints());
		assertEquals(16.3, received.getShootingPercentage(), 0);
		assertEquals(PlayerSeason.Position.Defense, received.getPositionEnum());
		// Saves, absent from the JSON, comes back as Long.MIN_VALUE.
		assertEquals(Long.MIN_VALUE, received.getSaves());
	}

	@Test
	public void adTypeMatching() {
		// The type is the longest underscore-bounded prefix, so player_stats wins over player and
		// the remaining parts become qualifiers. news does not match newsletter, which gets a null
		// type.
		Ad.Type stats = Ad.Type.fromString("player_stats_goals_scored");
		assertEquals(Ad.Type.Types.player_stats, stats.getType());
		assertArrayEquals(new String[] { "goals", "scored" }, stats.getQualifiers());
		// Equality compares type and qualifiers.
		assertEquals(stats, Ad.Type.fromString("player_stats_goals_scored"));
		assertFalse(stats.equals(Ad.Type.fromString("player_stats_total_points")));

		assertEquals(Ad.Type.Types.player, Ad.Type.fromString("player_42").getType());
		assertArrayEquals(new String[] { "list", "12", "top" }, Ad.Type.fromString("team_news_list_12_top").getQualifiers());
		assertEquals(0, Ad.Type.fromString("news").getQualifiers().length);
		assertFalse(Ad.Type.fromString("news").equals(Ad.Type.fromString("newsletter")));
		assertNull(Ad.Type.fromString("newsletter").getType());
	}
}
