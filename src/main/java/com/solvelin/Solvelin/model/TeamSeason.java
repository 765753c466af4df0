/*
 * One team's row in one league season's table, stored by ORMLite and keyed by the server's id. It
 * holds the actual record (rank, games, goals, points, overtime and penalty-shot wins, points per
 * game) beside a parallel set of predicted totals, and exposes each value through a plain getter.
 * Nothing here computes or checks one figure against another, and getUpdatedAt fulfils Updateable.
 */
package com.solvelin.Solvelin.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One team's standing in one league season: its actual results and the results predicted for the
 * whole season.
 */
@DatabaseTable(tableName = "team_season")
public class TeamSeason implements Updateable {

    @DatabaseField(columnName = "id", id = true)
    private long id;

    /**
     * teamId points to a Team row and leagueSeasonId to a season; together they say whose results
     * in which season this row holds.
     */
    @DatabaseField(columnName = "team_id")
    private long teamId;

    @DatabaseField(columnName = "league_season_id")
    private long leagueSeasonId;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * The standings position as stored; it is not derived here from points or from goal
     * difference.
     */
    @DatabaseField(columnName = "rank")
    private long rank;

    @DatabaseField(columnName = "games_played")
    private long gamesPlayed;

    @DatabaseField(columnName = "games_won")
    private long gamesWon;

    /**
     * Games won, tied and lost are stored as they arrive; the class does not require them to add
     * up to gamesPlayed.
     */
    @DatabaseField(columnName = "games_tied")
    private long gamesTied;

    @DatabaseField(columnName = "games_lost")
    private long gamesLost;

    @DatabaseField(columnName = "goals_for")
    private long goalsFor;

    @DatabaseField(columnName = "goals_against")
    private long goalsAgainst;

    @DatabaseField(columnName = "points")
    private long points;

    @DatabaseField(columnName = "over_time_won")
    private long overTimeWon;

    @DatabaseField(columnName = "penalty_shots_won")
    private long penaltyShotsWon;

    /**
     * Stored rather than computed. For example, 30 points over 15 games would be 2.0, but nothing
     * here keeps this value equal to points divided by gamesPlayed.
     */
    @DatabaseField(columnName = "points_per_game")
    private double pointsPerGame;

    /**
     * The predicted_* fields mirror the actual fields of the same names for the whole season.
     * There is no predicted rank, overtime, penalty-shot or per-game value.
     */
    @DatabaseField(columnName = "predicted_games_played")
    private long predictedGamesPlayed;

    @DatabaseField(columnName = "predicted_games_won")
    private long predictedGamesWon;

    @DatabaseField(columnName = "predicted_games_tied")
    private long predictedGamesTied;

    @DatabaseField(columnName = "predicted_games_lost")
    private long predictedGamesLost;

    @DatabaseField(columnName = "predicted_goals_for")
    private long predictedGoalsFor;

    @DatabaseField(columnName = "predicted_goals_against")
    private long predictedGoalsAgainst;

    @DatabaseField(columnName = "predicted_points")
    private long predictedPoints;

    /**
     * The newest value across rows is what Updateable uses as the next since value.
     */
    @DatabaseField(columnName = "updated_at")
    private long updatedAt;

    public long getId() {
        return id;
    }

    public long getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public long getRank() {
        return rank;
    }

    public long getGamesPlayed() {
        return gamesPlayed;
    }

    public long getGamesWon() {
        return gamesWon;
    }

    public long getGamesTied() {
        return gamesTied;
    }

    public long getGamesLost() {
        return gamesLost;
    }

    public long getGoalsFor() {
        return goalsFor;
    }

    public long getGoalsAgainst() {
        return goalsAgainst;
    }

    public long getPoints() {
        return points;
    }

    public long getOverTimeWon() {
        return overTimeWon;
    }

    public long getPenaltyShotsWon() {
        return penaltyShotsWon;
    }

    public double getPointsPerGame() {
        return pointsPerGame;
    }

    public long getPredictedGamesPlayed() {
        return predictedGamesPlayed;
    }

    public long getPredictedGamesWon() {
        return predictedGamesWon;
    }

    public long getPredictedGamesTied() {
        return predictedGamesTied;
    }

    public long getPredictedGamesLost() {
        return predictedGamesLost;
    }

    public long getPredictedGoalsFor() {
        return predictedGoalsFor;
    }

    public long getPredictedGoalsAgainst() {
        return predictedGoalsAgainst;
    }

    public long getPredictedPoints() {
        return predictedPoints;
    }

    @Override
    public long getUpdatedAt() {
        return updatedAt;
    }
}
