/*
 * A scheduled game of one league season, stored by ORMLite, that links a home and an away team by
 * id. Its updated_at is exposed through Updateable, so it can be compared with the other
 * updateable rows.
 */
package com.solvelin.Solvelin.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A game of a league season; game_date is "yyyy-MM-dd" and time_played stays 0 until it is played.
 */
@DatabaseTable(tableName = "game")
public class Game implements Updateable {

    /**
     * id = true means the id is assigned by the caller, not generated, so the same game keeps the
     * same key each time it is sent.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;

    @DatabaseField(columnName = "league_season_id")
    private long leagueSeasonId;

    @DatabaseField(columnName = "home_team_id")
    private long homeTeamId;

    @DatabaseField(columnName = "away_team_id")
    private long awayTeamId;

    @DatabaseField(columnName = "game_date")
    private String gameDate;

    @DatabaseField(columnName = "time_played")
    private long timePlayed;

    @DatabaseField(columnName = "updated_at")
    private long updatedAt;

    @Override
    public long getUpdatedAt() {
        return updatedAt;
    }
}
