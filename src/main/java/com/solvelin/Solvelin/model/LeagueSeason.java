/*
 * Holds one league season as a row of the ORMLite table "leagueSeason", keeping its dates and
 * update time as the strings it was given. Getters convert those strings to epoch milliseconds
 * only when asked, by parsing "yyyy-MM-dd" in the device's default time zone and falling back to 0
 * when a string does not parse. The update time is read either as a plain number of milliseconds
 * or as a date, whichever parses first.
 */
package com.solvelin.Solvelin.model;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Contains info of full season.
 */
@DatabaseTable(tableName = "leagueSeason")
public class LeagueSeason implements Updateable {

    private final static String TAG = LeagueSeason.class.getName();

    @DatabaseField(columnName = "end_date")
    private String endDate;

    @DatabaseField(columnName = "start_date")
    private String startDate;

    @DatabaseField(columnName = "is_default")
    private boolean isDefault;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * The primary key is the supplied season id, not one generated by the database.
     */
    @DatabaseField(canBeNull = false, columnName = "id", id = true)
    private long id;

    @DatabaseField(columnName = "updated_at")
    private String updatedAt;

    @DatabaseField(columnName = "league_id")
    private long leagueId;

    @DatabaseField(columnName = "rounds")
    private int rounds;

    public long getId() {
        return id;
    }

    public int getRounds() { return rounds; }

    public void setRounds(int rounds) { this.rounds = rounds; }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public long getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(long leagueId) {
        this.leagueId = leagueId;
    }

    /**
     * A numeric string such as "1500000000000" is returned as is; "2017-03-01" fails the long
     * parse and falls back to midnight of that day in local time; anything that fits neither
     * format returns 0.
     */
    @Override
    public long getUpdatedAt() {
        Log.d(TAG, "getUpdatedAt:" + updatedAt);
        // Stays 0 when neither the number parse nor the date parse succeeds.
        long value = 0;
        try {
            value = Long.parseLong(updatedAt);
            Log.d(TAG, "getUpdatedAt VALUE:" + String.valueOf(value));
        } catch (NumberFormatException ex) {
            Log.d(TAG, "getUpdatedAt NOT number");
            try {
                value = new SimpleDateFormat("yyyy-MM-dd").parse(updatedAt).getTime();
            } catch (ParseException pex) {

            }
        }
        return value;
    }

    public void setUpdatedAt(String updatedAt) {
        Log.d(TAG, "setUpdatedAt" + updatedAt);
        this.updatedAt = updatedAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * SimpleDateFormat parses from the start and ignores trailing text, so "2017-03-01T10:00"
     * yields midnight of 2017-03-01 and the time part is lost; an unparseable date yields 0.
     */
    public long getEndDateMillis() {
        long value = 0;
        try {
            value = new SimpleDateFormat("yyyy-MM-dd").parse(getEndDate()).getTime();
        } catch (ParseException pex) {

        }
        return value;
    }

    /**
     * Same conversion as the end date, with the same midnight-local result and the same 0 for an
     * unparseable string.
     */
    public long getStartDateMillis() {
        long value = 0;
        try {
            value = new SimpleDateFormat("yyyy-MM-dd").parse(getStartDate()).getTime();
        } catch (ParseException pex) {

        }
        return value;
    }

}
