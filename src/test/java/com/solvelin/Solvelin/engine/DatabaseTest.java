/*
 * Checks Database on Robolectric's SQLite. Before each test, fill saves one default league with
 * two seasons, two teams, team seasons across both seasons, seven players and seven player
 * seasons, then keeps the default season. The tests check lookups and newest-row queries, ranking
 * rules for statistic lists, and that an older or newer stored version rebuilds the current tables
 * from empty.
 */
package com.solvelin.Solvelin.engine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvelin.Solvelin.engine.network.NetworkRequest;
import com.solvelin.Solvelin.model.League;
import com.solvelin.Solvelin.model.LeagueSeason;
import com.solvelin.Solvelin.model.Player;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.model.Team;
import com.solvelin.Solvelin.model.TeamSeason;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * Set anew by fill for each test, as JUnit makes a fresh instance per test method.
	 */
	private Database database;
	private LeagueSeason season;

	private static <T> T json(String text, Class<T> type) {
		return NetworkRequest.getMapper().fromJson(text.replace('\'', '"'), type);
	}

	private static List<String> names(List<PlayerSeason> players) {
		List<String> names = new ArrayList<String>();
		for (PlayerSeason player : players) {
			names.add(player.getPlayerName());
		}
		return names;
	}

	@Before
	public void fill() throws Exception {
		database = new Database(RuntimeEnvironment.getApplication());
		assertEquals(5, database.saveLeagues(json("[{'id':1,'is_default':true,'updated_at':5}]", League[].class)));
		database.saveLeagueSeasons(json("[{'id':10,'league_id':1,'is_default':true,'updated_at':'7'},"
				+ "{'id':11,'league_id':1,'is_default':false,'updated_at':'8'}]", LeagueSeason[].class));
		database.saveTeams(json("[{'id':1,'name':'Lynx','fans':10,'updated_at':3},{'id':2,'name':'Otters','fans':20,'updated_at':4}]", Team[].class));
		// Team season 31 belongs to season 11, so season 10 queries must leave it and player E
		// out.
		database.saveTeamSeasons(asList(json("[{'id':21,'team_id':1,'league_season_id':10,'games_played':12,'updated_at':2},"
				+ "{'id':22,'team_id':2,'league_season_id':10,'games_played':9,'updated_at':6},"
				+ "{'id':31,'team_id':1,'league_season_id':11,'games_played':40,'updated_at':1}]", TeamSeason[].class)));
		database.savePlayers(asList(json("[{'id':1,'team_id':1},{'id':2,'team_id':1,'rookie':true},{'id':3,'team_id':2,'rookie':true},"
				+ "{'id':4,'team_id':2,'rookie':true},{'id':5,'team_id':1},{'id':6,'team_id':2},{'id':7,'team_id':1,'rookie':true,'updated_at':9}]", Player[].class)));
		assertEquals(19, database.savePlayerSeasons(asList(json("["
				+ "{'id':101,'player_id':1,'player_name':'A','team_season_id':21,'total_points':10,'goals_scored':5,'games_played':12,'plus_minus_difference':-3,'position':'hy','updated_at':11},"
				+ "{'id':102,'player_id':2,'player_name':'B','team_season_id':21,'total_points':10,'goals_scored':5,'games_played':10,'position':'hy','updated_at':12},"
				+ "{'id':103,'player_id':3,'player_name':'C','team_season_id':22,'total_points':10,'goals_scored':6,'games_played':12,'plus_minus_difference':2,'position':'puol','updated_at':13},"
				+ "{'id':104,'player_id':4,'player_name':'D','team_season_id':22,'total_points':0,'goals_scored':0,'games_played':3,'plus_minus_difference':1,'position':'hy','updated_at':19},"
				+ "{'id':105,'player_id':5,'player_name':'G1','team_season_id':21,'games_played':5,'saving_percentage':91.0,'position':'maalivahti','updated_at':15},"
				+ "{'id':106,'player_id':6,'player_name':'G2','team_season_id':22,'games_played':4,'saving_percentage':95.0,'position':'maalivahti','updated_at':16},"
				+ "{'id':107,'player_id':7,'player_name':'E','team_season_id':31,'total_points':50,'goals_scored':20,'games_played':40,'updated_at':17}"
				+ "]", PlayerSeason[].class))));
		// Season 10 is the default even though season 11 is newer.
		season = database.getDefaultSeason(database.getDefaultLeague());
	}

	@Test
	public void savesAndQueriesTheLeague() throws Exception {
		assertEquals(10, season.getId());
		assertEquals(2, database.getTeamSeasons(season).size());
		assertEquals(asList("C", "D", "G2"), names(database.getTeamPlayers(database.getTeamSeason(22))));
		assertEquals(2, database.getTeamsForTeamSeasons(database.getTeamSeasons(season)).size());
		assertEquals(4, database.getNewestTeam().getUpdatedAt());
		// The newest season is 11, updated at 8, regardless of which season is the default.
		assertEquals(8, database.getNewestSeason(database.getDefaultLeague()).getUpdatedAt());
		// Of season 10's team seasons, 22 at 6 beats 21 at 2; 31, at 1, is outside the season.
		assertEquals(6, database.getNewestTeamSeason(season).getUpdatedAt());
		assertEquals(19, database.getNewestPlayerSeason(database.getTeamSeason(22)).getUpdatedAt());
		// Player 7 is the only player of team 1 with an update time.
		assertEquals(7, database.getNewestPlayer(database.getTeam(1)).getId());
		assertNull(database.getPlayer(99));
	}

	@Test
	public void playerSeasonStatsRules() {
		// Points tie at 10 for A, B and C. C leads on 6 goals, and B beats A on fewer games, 10 to
		// 12. D, at 0 points, and the goalies, with no points, are left out.
		assertEquals(asList("C", "B", "A"), names(database.getPlayerSeasonStats("total_points", season, 10)));
		assertEquals(asList("C", "B"), names(database.getPlayerSeasonStats("total_points", season, 2)));
		// Plus-minus keeps all six season-10 players, with C at 2 first and A at -3 last,
		// consistent with a missing value counting as 0.
		List<PlayerSeason> plusMinus = database.getPlayerSeasonStats("plus_minus_difference", season, 10);
		assertEquals(6, plusMinus.size());
		assertEquals("C", plusMinus.get(0).getPlayerName());
		assertEquals("A", plusMinus.get(5).getPlayerName());
		// the busiest team has played 12 games: a goalie needs more than 12 / 3 = 4
		assertEquals(asList("G1"), names(database.getPlayerSeasonStats("saving_percentage", season, 10)));
		// Rookies B, C and D play in season 10. D's 0 goals leave D out, and the limit of 1 keeps
		// only C.
		assertEquals(asList("C", "B"), names(database.getPlayerSeasonStatsForRookies("goals_scored", season, 10)));
		assertEquals(asList("C"), names(database.getPlayerSeasonStatsForRookies("goals_scored", season, 1)));
	}

	@Test
	public void upgradeFromAnOldVersionOrDowngradeStartsWithTheCurrentTables() throws Exception {
		// Closed before the file is deleted and rebuilt under the name Database opens.
		database.close();
		Context context = RuntimeEnvironment.getApplication();
		context.deleteDatabase("solvelin");
		// A version-12 file with other tables and a team row is opened as Database. It must come
		// up at version 20 with empty current tables, so the old team row is gone.
		SQLiteDatabase old = context.openOrCreateDatabase("solvelin", Context.MODE_PRIVATE, null);
		for (String table : new String[] { "game", "event", "player", "team" }) {
			old.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, name VARCHAR)");
		}
		old.execSQL("INSERT INTO team (id, name) VALUES (1, 'Old')");
		old.setVersion(12);
		old.close();

		Database upgraded = new Database(context);
		assertNull(upgraded.getTeam(1));
		upgraded.saveTeams(json("[{'id':1,'name':'Lynx','fans':10,'updated_at':3}]", Team[].class));
		assertNotNull(upgraded.getTeam(1));
		assertEquals(3, upgraded.getNewestTeam().getUpdatedAt());
		assertEquals(20, upgraded.getReadableDatabase().getVersion());

		// A stored version above 20 makes the next open a downgrade, which also rebuilds the
		// tables empty and sets version 20.
		upgraded.getWritableDatabase().setVersion(21);
		upgraded.close();
		Database downgraded = new Database(context);
		assertNull(downgraded.getTeam(1));
		assertEquals(20, downgraded.getReadableDatabase().getVersion());
	}
}
