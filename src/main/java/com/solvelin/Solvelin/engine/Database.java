/*
 * Stores and reads the app's leagues, seasons, teams, players, games, events and predictions in a
 * local SQLite file through OrmLite. Creating, upgrading and downgrading the schema all walk the
 * same shared table list, and every query or save gets its Dao from a cache that fills on first
 * use. The save methods and the getNewest lookups both work with the updated_at timestamp: a save
 * reports the largest value it wrote, and a lookup fetches the row with the largest value under
 * one parent. Statistics queries first gather the team-season ids of a league season and then
 * filter player-season rows by them.
 */
package com.solvelin.Solvelin.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solvelin.Solvelin.model.DataTimestamp;
import com.solvelin.Solvelin.model.Event;
import com.solvelin.Solvelin.model.Game;
import com.solvelin.Solvelin.model.GamePrediction;
import com.solvelin.Solvelin.model.League;
import com.solvelin.Solvelin.model.LeagueSeason;
import com.solvelin.Solvelin.model.Player;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.model.Team;
import com.solvelin.Solvelin.model.TeamSeason;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * OrmLite helper for the "solvelin" SQLite file; it owns the schema and caches one Dao per model
 * class. Query methods mostly return null (or an empty list) on failure and do not rethrow.
 */
public class Database extends OrmLiteSqliteOpenHelper {
	Context context;
	private static final String TAG = Database.class.getName();

	public Database(Context context) {
		// Schema version 20: opening a file with a lower version runs onUpgrade, and a higher one
		// runs onDowngrade.
		super(context, "solvelin", null, 20);
		this.context = context;
	}

	/**
	 * Both createTables and dropTables walk this array, so a model class added here gets created
	 * by onCreate and rebuilt by resetTables.
	 */
	private static final Class<?>[] tables = new Class<?>[] { League.class,
		LeagueSeason.class, Game.class, GamePrediction.class, Team.class, TeamSeason.class, Player.class, 
		PlayerSeason.class, Event.class, DataTimestamp.class };

	/**
	 * Runs only when the file has no schema yet; a failure is logged and rethrown unchecked, so
	 * opening the helper fails instead of going on without tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			createTables(connectionSource);
		} catch (SQLException e) {
			Log.e(Database.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Issues a plain create for each table, which fails if the table already exists; resetTables
	 * runs dropTables first.
	 */
	private void createTables(ConnectionSource connectionSource)
			throws SQLException {
		for (Class<?> table : tables) {
			TableUtils.createTable(connectionSource, table);
		}
	}

	/**
	 * Every downgrade drops and recreates every table, so all stored rows are lost.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The helper's own connection would reopen the database that is being opened.
		ConnectionSource connectionSource = new AndroidConnectionSource(db);
		this.resetTables(connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Dao<?, Long> dao;
		try {
			// Every upgrade path ends in a reset, because any oldVersion below 20 reaches either
			// this branch or the <18, <19 or <20 checks. For example, oldVersion 15 first adds the
			// player and team columns and then resets three times in a row.
			if (oldVersion < 12) {
				this.resetTables(connectionSource);
			} else {
				// Table names come from each model's DatabaseTable annotation, so these statements
				// follow whatever tableName the annotation declares.
				if (oldVersion < 13) {
					dao = this.getGameDao();
					dao.executeRaw("ALTER TABLE "
							+ Game.class.getAnnotation(DatabaseTable.class)
							.tableName() + " ADD COLUMN downloaded_on INTEGER DEFAULT 0;");
					dao.executeRaw("ALTER TABLE "
							+ Game.class.getAnnotation(DatabaseTable.class)
							.tableName() + " ADD COLUMN last_event VARCHAR DEFAULT NULL;");
				}
				if (oldVersion < 14) {
					dao = this.getEventDao();
					dao.executeRaw("ALTER TABLE "
							+ Event.class.getAnnotation(DatabaseTable.class)
							.tableName() + " ADD COLUMN description VARCHAR DEFAULT NULL");
				}
				if(oldVersion < 16){
					dao = this.getPlayerDao();
					dao.executeRaw("ALTER TABLE "
							+ Player.class.getAnnotation(DatabaseTable.class)
							.tableName() + " ADD COLUMN player_description VARCHAR DEFAULT NULL");
					dao.executeRaw("ALTER TABLE "
							+ Player.class.getAnnotation(DatabaseTable.class)
							.tableName() + " ADD COLUMN contract_status VARCHAR DEFAULT NULL");
				}

				if(oldVersion < 17){
					dao = this.getTeamDao();
					dao.executeRaw("ALTER TABLE "
							+ Team.class.getAnnotation(DatabaseTable.class)
							.tableName() + " ADD COLUMN fans INTEGER DEFAULT 0;");
				}
				// The checks are independent rather than else-if, so one upgrade can run several
				// of them.
				if(oldVersion < 18){
					this.resetTables(connectionSource);
				}
				if(oldVersion < 19){
					this.resetTables(connectionSource);
				}
				if(oldVersion < 20){
					this.resetTables(connectionSource);
				}
			}
		} catch (SQLException e) {
			// Tables are rebuilt empty before the exception propagates, so the failed upgrade
			// leaves a fresh schema behind.
			Log.e(Database.class.getName(),"Can't update schema. cleaning...", e);
			this.resetTables(connectionSource);
			throw new RuntimeException(e);
		}
	}

	/**
	 * A drop or create failure is only logged, so the caller continues with whatever tables
	 * remain.
	 */
	private void resetTables(ConnectionSource connectionSource) {
		try {
			this.dropTables(connectionSource);
			this.createTables(connectionSource);
		} catch (SQLException e) {
			Log.e(Database.class.getName(),"Can't drop-create databases", e);
		}
	}

	private void dropTables(ConnectionSource connectionSource)
			throws SQLException {
		// The engine's first-start flag is set before any table is dropped, and it stays set even
		// if a drop then fails.
		SolvelinEngine.getEngine().setFirstStart(true);
		for (Class<?> table : tables) {
			// The true argument makes the drop ignore errors, so a table that is already missing
			// does not stop the loop.
			TableUtils.dropTable(connectionSource, table, true);
		}
	}

	Dao<Game, Long> getGameDao() {
		return this.getDaoObj(Game.class);
	}

	public Dao<GamePrediction, Long> getGamePredictionDao(){
		return this.getDaoObj(GamePrediction.class);
	}
	
	Dao<Event, Long> getEventDao() {
		return this.getDaoObj(Event.class);
	}

	private Dao<League, Long> getLeagueDao() {
		return this.getDaoObj(League.class);
	}

	private Dao<LeagueSeason, Long> getLeagueSeasonDao() {
		return this.getDaoObj(LeagueSeason.class);
	}

	private Dao<Team, Long> getTeamDao() {
		return this.getDaoObj(Team.class);
	}

	private Dao<TeamSeason, Long> getTeamSeasonDao() {
		return this.getDaoObj(TeamSeason.class);
	}

	private Dao<PlayerSeason, Long> getPlayerSeasonDao() {
		return this.getDaoObj(PlayerSeason.class);
	}

	private Dao<Player, Long> getPlayerDao() {
		return this.getDaoObj(Player.class);
	}
	
	/**
	 * Maps a model class to its Dao; getDaoObj fills it, and close() leaves its entries in place.
	 */
	private Map<Class<?>, Dao> daoPool = new HashMap<Class<?>, Dao>();

	/**
	 * Returns the cached Dao for the class or asks OrmLite for one and caches it, so every later
	 * call for that class gets the same instance. A SQLException is wrapped in an unchecked
	 * IllegalStateException.
	 */
	private Dao getDaoObj(Class clazz) throws IllegalStateException {
		try {
			Dao dao = daoPool.get(clazz);
			if(dao == null){
				dao = this.getDao(clazz);
				daoPool.put(clazz, dao);
			}
			return dao;
		} catch (SQLException e) {
			throw new IllegalStateException("Couldn't create DAO for " + clazz,
					e);
		}
	}

	/**
	 * Closes the helper first and then clears each cached Dao's object cache; the pool itself is
	 * kept, so later calls reuse the same Dao objects.
	 */
	public void close() {
		super.close();
		for(Map.Entry<Class<?>, Dao> entry : daoPool.entrySet()){
			if(entry.getValue() != null){
				entry.getValue().clearObjectCache();
			}
		}
	}

	/**
	 * Returns the first season flagged is_default for the league, or null when none is flagged;
	 * query errors propagate to the caller.
	 */
	public LeagueSeason getDefaultSeason(League league) throws SQLException {
		QueryBuilder<LeagueSeason, Long> qb = this.getLeagueSeasonDao().queryBuilder();
		qb.where().eq("is_default", Boolean.TRUE).and().eq("league_id", league.getId());
		List<LeagueSeason> leagueSeasons;
		leagueSeasons = this.getLeagueSeasonDao().query(qb.prepare());
		
		// Several defaults are logged one by one, and the first row returned still wins.
		if(leagueSeasons.size() > 1){
			Log.w(TAG, "unexcepted amount of default seasons for league");
			for(LeagueSeason ls : leagueSeasons){
				Log.w(TAG, ls.toString());
			}
		}
		return !leagueSeasons.isEmpty() ? leagueSeasons.get(0) : null;
	}

	/**
	 * Returns the first league flagged is_default, or null when none is flagged.
	 */
	public League getDefaultLeague() throws SQLException {
		QueryBuilder<League, Long> qb = this.getLeagueDao().queryBuilder();
		qb.where().eq("is_default", Boolean.TRUE);
		List<League> league;
		league = this.getLeagueDao().query(qb.prepare());
		
		if(league.size() > 1){

		}
		return !league.isEmpty() ? league.get(0) : null;
	}

	/**
	 * Returns null when the query fails and an empty list when the season has no team seasons.
	 */
	public List<TeamSeason> getTeamSeasons(LeagueSeason season) {
		Dao<TeamSeason, Long> dao = this.getTeamSeasonDao();
		List<TeamSeason> seasons = null;
		try {
			PreparedQuery<TeamSeason> pq = dao.queryBuilder().where().eq("league_season_id", season.getId()).prepare();
			seasons = dao.query(pq);
		} catch (SQLException e) {
		}
		return seasons;
	}

	public List<PlayerSeason> getTeamPlayers(TeamSeason team) throws SQLException {
		Dao<PlayerSeason, Long> playerDao = this.getPlayerSeasonDao();
		QueryBuilder<PlayerSeason, Long> pb = playerDao.queryBuilder();
		PreparedQuery<PlayerSeason> pq = pb.where().eq("team_season_id", team.getId()).prepare();
		return playerDao.query(pq);
	}

	/**
	 * Returns null when no team has that id.
	 */
	public Team getTeam(long teamId) throws SQLException {
		return this.getTeamDao().queryForId(teamId);
	}

	/**
	 * Looks up the teams of the given team seasons with one IN query over their team ids. Returns
	 * null after logging when the query fails.
	 */
	public List<Team> getTeamsForTeamSeasons(List<TeamSeason> teamSeasons) {
		List<Long> ids = new ArrayList<Long>();
		for(TeamSeason s : teamSeasons){
			ids.add(s.getTeamId());
		}
		
		List<Team> teams;
		try {
			PreparedQuery<Team> pq = this.getTeamDao().queryBuilder().where().in("id", ids).prepare();
			teams = this.getTeamDao().query(pq);
		} catch (SQLException e) {
			teams = null;
			Log.e(TAG, "Error in query", e);
		}
		return teams;
	}

	/**
	 * Returns null both when no player has the id and when the query fails.
	 */
	public Player getPlayer(long playerId) {
		try {
			PreparedQuery<Player> pq = this.getPlayerDao().queryBuilder().limit(1L).where().eq("id", playerId).prepare();
			List<Player> players = this.getPlayerDao().query(pq);
			if(!players.isEmpty()){
				return players.get(0);
			}
		} catch (SQLException e) {
		}
		return null;
	}

	/**
	 * The identifier is a player-season column name used both for sorting and, for most stats, as
	 * a filter. Rows are limited to the team seasons of the given league season. Any SQL failure
	 * yields null.
	 */
	public List<PlayerSeason> getPlayerSeasonStats(String identifier, LeagueSeason season, long limit){
		Dao<PlayerSeason, Long> playerSeasonDao = this.getPlayerSeasonDao();

		List<PlayerSeason> playerSeasons = null;
		try {
			List<Long> teamSeasons = this.getTeamSeasonIdsForLeagueSeason(season);

			QueryBuilder<PlayerSeason, Long> qb = playerSeasonDao.queryBuilder();
			// The best value comes first and at most limit rows are returned.
			qb.limit(limit).orderBy(identifier, false);
			// Ties on total_points are broken by more goals first and then by fewer games played
			// first.
			if(identifier.equals("total_points")){
				qb.orderBy("goals_scored", false);
				qb.orderBy("games_played", true);
			}
			Where<PlayerSeason, Long> where = qb.where();
			where.in("team_season_id", teamSeasons);
			// For every identifier except plus_minus_difference, only rows with a value above 0
			// are kept; plus_minus_difference keeps zero and negative values.
			if(!identifier.equals("plus_minus_difference")){
				where.and();
				where.gt(identifier, 0);
			}
			// Example: if the team with the most games has played 45, goalies need more than 45/3
			// = 15 games. With no team seasons the helper returns -1, and -1/3 is 0 in long
			// division, so any goalie with at least one game qualifies.
			if(identifier.equals("saving_percentage")){
				// goalies need at least a third of the most games played by any team
				where.and();
				where.gt("games_played", this.getSeriesGamesPlayed(season)/3);
				where.and();
				where.eq("position", "maalivahti");
			}
			PreparedQuery<PlayerSeason> pq = qb.prepare();

			playerSeasons = playerSeasonDao.query(pq);
		} catch (SQLException e) {
		}
		return playerSeasons;
	}

	/**
	 * Returns the games_played of the team season with the most games in the league season, or -1
	 * when it has none.
	 */
	private long getSeriesGamesPlayed(LeagueSeason season) throws SQLException {
		Dao<TeamSeason, Long> teamSeasonDao = this.getTeamSeasonDao();
		QueryBuilder<TeamSeason, Long> qb = teamSeasonDao.queryBuilder();
		qb.orderBy("games_played", false).limit(1L);
		PreparedQuery<TeamSeason> pq = qb.where().eq("league_season_id", season.getId()).prepare();
		List<TeamSeason> teams = teamSeasonDao.query(pq);
		return !teams.isEmpty() ? teams.get(0).getGamesPlayed() : -1;
	}

	/**
	 * Collects the ids of every team season in the league season, in query order; the list is
	 * empty when there are none.
	 */
	private List<Long> getTeamSeasonIdsForLeagueSeason(LeagueSeason season) throws SQLException {
		PreparedQuery<TeamSeason> pq = this.getTeamSeasonDao().queryBuilder().where().eq("league_season_id", season.getId()).prepare();
		List<TeamSeason> teamSeasonsObjects = this.getTeamSeasonDao().query(pq);
		List<Long> teamSeasons = new ArrayList<Long>();
		for(TeamSeason s : teamSeasonsObjects){
			teamSeasons.add(s.getId());
		}
		return teamSeasons;
	}

	/**
	 * Returns the top player seasons of rookies within the league season, sorted by field from
	 * highest to lowest. Any exception, not only SQL errors, is swallowed and yields null.
	 */
	public List<PlayerSeason> getPlayerSeasonStatsForRookies(String field,
			LeagueSeason season, long limit) {
		List<PlayerSeason> result = null;
		try {
			List<Long> teamSeasons = this.getTeamSeasonIdsForLeagueSeason(season);
			
			// Rookie ids are gathered from the player table first, because the rookie flag is on
			// Player and not on PlayerSeason.
			PreparedQuery<Player> pq = this.getPlayerDao().queryBuilder().where().eq("rookie", true).prepare();
			List<Player> rookies = this.getPlayerDao().query(pq);
			List<Long> rookieIds = new ArrayList<Long>(rookies.size());
			for(Player p : rookies){
				rookieIds.add(p.getId());
			}
			
			Dao<PlayerSeason, Long> playerSeasonDao = this.getPlayerSeasonDao();
			QueryBuilder<PlayerSeason, Long> qb = playerSeasonDao.queryBuilder();
			// Only rows with total_points above 0 are considered, whatever field is used for
			// sorting.
			Where<PlayerSeason, Long> query = qb.orderBy(field, false).limit(limit).where();
			query.gt("total_points", 0);
			query = query.and().in("team_season_id", teamSeasons);
			query = query.and().in("player_id", rookieIds);
			PreparedQuery<PlayerSeason> bestRookies = query.prepare();
			result = playerSeasonDao.query(bestRookies);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Returns up to limit player seasons of the team, highest total_points first. Unlike most
	 * lookups here, a failure returns an empty list instead of null.
	 */
	public List<PlayerSeason> getMvpsForTeam(TeamSeason team, long limit) {
		QueryBuilder<PlayerSeason, Long> qb = this.getPlayerSeasonDao().queryBuilder();
		List<PlayerSeason> result;
		try {
			PreparedQuery<PlayerSeason> pq = qb.limit(limit).orderBy("total_points", false).where().eq("team_season_id", team.getId()).prepare();
			result = this.getPlayerSeasonDao().query(pq);
		} catch (SQLException e) {
			result = Collections.emptyList();
		}
		return result;
	}

	/**
	 * Returns null when no team season has the id or when the query fails.
	 */
	public TeamSeason getTeamSeason(long teamSeasonId) {
		Dao<TeamSeason, Long> dao = this.getTeamSeasonDao();
		try {
			PreparedQuery<TeamSeason> pq = dao.queryBuilder().where().eq("id", teamSeasonId).prepare();
			List<TeamSeason> seasons = dao.query(pq);
			if(!seasons.isEmpty()){
				return seasons.get(0);
			}
		} catch (SQLException e) {
		}
		
		return null;
	}

	@SuppressLint("SimpleDateFormat") 
	public Game getNextGame(TeamSeason teamSeason) {
		try {
			// Today's date is formatted in the device's default time zone, and ge means games
			// dated today still count.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Team t  = this.getTeam(teamSeason.getTeamId());
			QueryBuilder<Game, Long> gameQb = this.getGameDao().queryBuilder();
			gameQb.where().eq("home_team_id", t.getId()).or().eq("away_team_id", t.getId()).and().ge("game_date", sdf.format(new Date())).and().eq("time_played", 0);
			gameQb.orderBy("game_date", true);
			gameQb.limit(1L);
			List<Game> games = this.getGameDao().query(gameQb.prepare());

			if(!games.isEmpty()){
				return games.get(0);
			}
		} catch (SQLException e) {
			
		}
		return null;
	}

	/**
	 * The date string must match the stored game_date value exactly, or no rows are returned.
	 */
	public List<Game> getGamesForDay(String date, LeagueSeason leagueSeason) throws SQLException {
		Dao<Game, Long> gameDao = this.getGameDao();
		List<Game> games = gameDao.query(gameDao.queryBuilder().where().eq("game_date", date).and().eq("league_season_id", leagueSeason.getId()).prepare());
		return games;
	}

	/**
	 * Returns the team's player with the latest updated_at, or null when the team has none or the
	 * query fails.
	 */
	public Player getNewestPlayer(Team team) {
		Dao<Player, Long> dao = this.getPlayerDao();
		try {
			List<Player> players = dao.query(dao.queryBuilder().orderBy("updated_at", false).limit(1L).where().eq("team_id", team.getId()).prepare());
			if(players != null && !players.isEmpty()){
				return players.get(0);
			}
		} catch (SQLException e) {
			Log.w(TAG, "query error", e);
			return null;
		}
		return null;
	}
	

	/**
	 * Same lookup as getNewestPlayer, for player seasons of one team season.
	 */
	public PlayerSeason getNewestPlayerSeason(TeamSeason teamSeason) {
		Dao<PlayerSeason, Long> dao = this.getPlayerSeasonDao();
		try {
			List<PlayerSeason> players = dao.query(dao.queryBuilder().orderBy("updated_at", false).limit(1L).where().eq("team_season_id", teamSeason.getId()).prepare());
			if(players != null && !players.isEmpty()){
				return players.get(0);
			}
		} catch (SQLException e) {
			Log.w(TAG, "query error", e);
			return null;
		}
		return null;
	}

	/**
	 * Returns the team season in the league season with the latest updated_at, or null.
	 */
	public TeamSeason getNewestTeamSeason(LeagueSeason season) {
		Dao<TeamSeason, Long> dao = this.getTeamSeasonDao();
		try {
			List<TeamSeason> teams = dao.query(dao.queryBuilder().orderBy("updated_at", false).limit(1L).where().eq("league_season_id", season.getId()).prepare());
			if(teams != null && !teams.isEmpty()){
				return teams.get(0);
			}
		} catch (SQLException e) {
			Log.w(TAG, "error in query", e);
			return null;
		}
		return null;
	}
	
	/**
	 * Searches all teams, not one parent, and only those with fans above 0.
	 */
	public Team getNewestTeam(){
		Dao<Team, Long> dao = this.getTeamDao();
		try {
			List<Team> teams = dao.query(dao.queryBuilder().orderBy("updated_at", false).limit(1L).where().gt("fans", 0).prepare());
			if(teams != null && !teams.isEmpty()){
				return teams.get(0);
			}
		} catch (SQLException e) {
			Log.w(TAG, "error in query", e);
			return null;
		}
		return null;
	}

	/**
	 * Returns the league season's game with the latest updated_at, or null when it has none or the
	 * query fails.
	 */
	public Game getNewestGame(LeagueSeason season) {
		Dao<Game, Long> dao = this.getGameDao();
		try {
			List<Game> games = dao.query(dao.queryBuilder().orderBy("updated_at", false).limit(1L).where().eq("league_season_id", season.getId()).prepare());
			if(games != null && !games.isEmpty()){
				return games.get(0);
			}
		} catch (SQLException e) {
			Log.w("error in query", e);
			return null;
		}
		return null;
	}

	/**
	 * Returns the league's season with the latest updated_at, or null.
	 */
	public LeagueSeason getNewestSeason(League league) {
		Dao<LeagueSeason, Long> dao = this.getLeagueSeasonDao();
		try {
			List<LeagueSeason> seasons= dao.query(dao.queryBuilder().orderBy("updated_at", false).limit(1L).where().eq("league_id", league.getId()).prepare());
			if(seasons != null && !seasons.isEmpty()){
				return seasons.get(0);
			}
		} catch (SQLException e) {
			Log.w(TAG, "query error", e);
			return null;
		}
		return null;
	}
	
	/**
	 * Has no filter, so it returns the most recently updated league of all, or null when the table
	 * is empty.
	 */
	public League getNewestLeague(){
		Dao<League, Long> dao = this.getLeagueDao();
		try {
			List<League> leagues = dao.query(dao.queryBuilder().orderBy("updated_at", false).limit(1L).prepare());
			if(leagues != null && !leagues.isEmpty()){
				return leagues.get(0);
			}
		} catch (SQLException e) {
			Log.w(TAG, "query error", e);
			return null;
		}
		return null;
	}

	/**
	 * Matches a prediction by external game id and user id; when several match, the first row
	 * returned wins.
	 */
	public GamePrediction getGamePrediction(long gameId, String userId){
		Dao<GamePrediction, Long> dao = this.getGamePredictionDao();
		try {
			PreparedQuery<GamePrediction> pq = dao.queryBuilder().where().eq("ext_game_id", gameId).and().eq("uid", userId).prepare();

			List<GamePrediction> preds = dao.query(pq);
			if(preds != null && !preds.isEmpty()){
				return preds.get(0);
			}
		} catch (SQLException e) {
			Log.w(TAG, "query error", e);
			return null;
		}
		return null;

	}
	/**
	 * Inserts or updates every player season in one OrmLite batch call and returns the largest
	 * updatedAt among them. Example: values 100, 250 and 180 return 250. An empty list returns 0,
	 * and any failure also returns 0 because the outer value is assigned only when the batch
	 * completes.
	 */
	public long savePlayerSeasons(final List<PlayerSeason> players){
	    long newest = 0;
		try {
			final Dao<PlayerSeason, Long> playerDao = this.getPlayerSeasonDao();
	        newest = playerDao.callBatchTasks(new Callable<Long>() {	            
				public Long call() throws Exception {
		            long newest = 0;
					for (PlayerSeason player : players) {
						playerDao.createOrUpdate(player);
						newest = Math.max(newest, player.getUpdatedAt());
					}
					return newest;
	            }
	        });
		} catch (Exception e) {
		}
		return newest;
	}
	
	/**
	 * Same batch insert-or-update for teams; returns the largest team updatedAt, or 0 for an empty
	 * array or any failure.
	 */
	public long saveTeams(final Team[] teams) throws SQLException{
		long newest = 0;
		try {
			final Dao<Team, Long> teamDao = this.getTeamDao();
	        newest = teamDao.callBatchTasks(new Callable<Long>() {	            
				public Long call() throws Exception {
		            long newest = 0;
					for (Team team : teams) {
						teamDao.createOrUpdate(team);
						newest = Math.max(newest, team.getUpdatedAt());
					}
					return newest;
	            }
	        });
		
		} catch (Exception e) {
		}
		return newest;
	}

	/**
	 * Same pattern for team seasons; each write fetches the Dao through getTeamSeasonDao, which
	 * returns the same cached instance.
	 */
	public long saveTeamSeasons(final List<TeamSeason> teams) throws SQLException {
		long newest = 0;
		try {
			final Dao<TeamSeason, Long> dao = this.getTeamSeasonDao();
	        newest = dao.callBatchTasks(new Callable<Long>() {	            
				public Long call() throws Exception {
		            long newest = 0;
					for (TeamSeason teamSeason : teams) {
						Database.this.getTeamSeasonDao().createOrUpdate(teamSeason);
						newest = Math.max(newest, teamSeason.getUpdatedAt());
					}
					return newest;
	            }
	        });
		} catch (Exception e) {
		}
		return newest;
	}

	/**
	 * The maximum is taken before each write, which gives the same result as taking it after;
	 * failures return 0.
	 */
	public long saveLeagueSeasons(final LeagueSeason[] newSeasons) throws SQLException {
		long newest = 0;
		try {
			final Dao<LeagueSeason, Long> dao = this.getLeagueSeasonDao();
	        newest = dao.callBatchTasks(new Callable<Long>() {	            
				public Long call() throws Exception {
		            long newest = 0;
					for (LeagueSeason newSeason : newSeasons) {
						newest = Math.max(newSeason.getUpdatedAt(), newest);
						dao.createOrUpdate(newSeason);
					}return newest;
	            }
	        }); 
		
		} catch (Exception e) {
		}
		return newest;
	}


	/**
	 * Batch insert-or-update of leagues; returns the largest league updatedAt, or 0 for an empty
	 * array or any failure.
	 */
	public long saveLeagues(final League[] newLeagues) throws SQLException {
		long newest = 0;
		try {
			final Dao<League, Long> dao = this.getLeagueDao();
	        newest = dao.callBatchTasks(new Callable<Long>() {	            
				public Long call() throws Exception {
		            long newest = 0;
					for (League league : newLeagues) {
						dao.createOrUpdate(league);
						newest = Math.max(newest, league.getUpdatedAt());
					}
					return newest;
	            }
	        });
		} catch (Exception e) {
		}
		return newest;
	}


	/**
	 * Batch insert-or-update of players, returning the largest updatedAt, or 0 for an empty list
	 * or any failure.
	 */
	public long savePlayers(final List<Player> players) {
		long newest = 0;
		try {
			Dao<Player, Long> playerDao = this.getPlayerDao();
	        newest = playerDao.callBatchTasks(new Callable<Long>() {	            
				public Long call() throws Exception {
		            Dao<Player, Long> dao = Database.this.getPlayerDao();
		            long newest = 0;
					for (Player player : players) {
						dao.createOrUpdate(player);
						newest = Math.max(newest, player.getUpdatedAt());
					}
					return newest;
	            }
	        });
		} catch (Exception e) {
		} 
		return newest;
	}

	/**
	 * Batch insert-or-update of games, returning the largest updatedAt, or 0 for an empty array or
	 * any failure.
	 */
	public long saveGames(final Game[] games) {
		long newest = 0;
		try {
			final Dao<Game, Long> dao = this.getGameDao();
	        newest = dao.callBatchTasks(new Callable<Long>() {	            
				public Long call() throws Exception {
		            long newest = 0;
					for (Game game : games) {
						dao.createOrUpdate(game);
						newest = Math.max(newest, game.getUpdatedAt());
					}
					return newest;
	            }
	        });
		} catch (Exception e) {
		}
		return newest;
	}
	
	/**
	 * Writes a single prediction without a batch; any exception is discarded, and newest is never
	 * updated, so the method returns 0.
	 */
	public long saveGamePrediction(GamePrediction prediction){
		long newest = 0;
		try {
			Dao<GamePrediction, Long> dao = this.getGamePredictionDao();
			dao.createOrUpdate(prediction);
		} catch (Exception e) {
		}
		return newest;
	}
}
