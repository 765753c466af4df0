/*
 * Holds one player's statistics for one team season as a row of the ORMLite table "player_season",
 * and can also be passed between Android components. Parceling goes through Java serialization:
 * writeToParcel writes the serialized byte length and then the bytes, and CREATOR reads them back
 * in that same order and deserializes a new instance. Most numeric stats start at Long.MIN_VALUE
 * or Double.MIN_VALUE rather than 0, so a stat that was never set can be told apart from a real
 * zero. getColumnValue and getColumnName both take a database column name, returning the field's
 * value as text and a localized label, so a caller can show a stat given only its column.
 */
package com.solvelin.Solvelin.model;

import android.content.Context;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvelin.Solvelin.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * Player's statistics within one season.
 */
@DatabaseTable(tableName = "player_season")
public class PlayerSeason implements Parcelable, Updateable, Serializable{

    private final static String TAG = PlayerSeason.class.getName();

    @DatabaseField(columnName = "id", id = true)
    private long id;

    @DatabaseField(columnName = "team_season_id")
    private long teamSeasonId;

    @DatabaseField(columnName = "uniform_number")
    private long uniformNumber;

    @DatabaseField(columnName = "updated_at")
    private long updatedAt;

    @DatabaseField(columnName = "player_id")
    private long playerId;

    @DatabaseField(columnName = "player_name")
    private String playerName;

    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative one, so an unset double
     * stat is greater than 0 but still not equal to 0.
     */
    @DatabaseField(columnName = "time_played")
    private double timePlayed = Double.MIN_VALUE;

    /**
     * Left unset, getColumnValue renders this as "-9223372036854775808".
     */
    @DatabaseField(columnName = "goals_against")
    private long goalsAgainst = Long.MIN_VALUE;

    @DatabaseField(columnName = "saves")
    private long saves = Long.MIN_VALUE;

    @DatabaseField(columnName = "shut_outs")
    private long shutOuts = Long.MIN_VALUE;

    @DatabaseField(columnName = "wins")
    private long wins = Long.MIN_VALUE;

    @DatabaseField(columnName = "tied")
    private long tied = Long.MIN_VALUE;

    @DatabaseField(columnName = "lost")
    private long lost = Long.MIN_VALUE;

    @DatabaseField(columnName = "goals_against_per_game")
    private double goalsAgainstPerGame = Double.MIN_VALUE;

    @DatabaseField(columnName = "saving_percentage")
    private double savingPercentage = Double.MIN_VALUE;

    @DatabaseField(columnName = "position")
    private String position;

    @DatabaseField(columnName = "assists")
    private long assists = Long.MIN_VALUE;

    @DatabaseField(columnName = "total_points")
    private long totalPoints = Long.MIN_VALUE;

    @DatabaseField(columnName = "shots")
    private long shots = Long.MIN_VALUE;

    @DatabaseField(columnName = "image_url")
    private String imageUrl;

    @DatabaseField(columnName = "games_played")
    private long gamesPlayed = Long.MIN_VALUE;

    @DatabaseField(columnName = "goals_scored")
    private long goalsScored = Long.MIN_VALUE;

    @DatabaseField(columnName = "minus_points")
    private long minusPoints = Long.MIN_VALUE;

    @DatabaseField(columnName = "penalties_in_minutes")
    private long penaltiesInMinutes = Long.MIN_VALUE;

    /**
     * Unlike the other counters, this one starts at 0, so an unset value looks the same as a real
     * zero.
     */
    @DatabaseField(columnName = "plus_minus_difference")
    private long plusMinusDifference = 0;

    @DatabaseField(columnName = "plus_points")
    private long plusPoints = Long.MIN_VALUE;

    @DatabaseField(columnName = "shooting_percentage")
    private double shootingPercentage = Double.MIN_VALUE;

    /**
     * Must read exactly what writeToParcel wrote: an int length followed by a byte array of that
     * length.
     */
    public static final Parcelable.Creator<PlayerSeason> CREATOR= new Parcelable.Creator<PlayerSeason>() {
        public PlayerSeason createFromParcel(Parcel parcel) {

            // The length comes first so the buffer can be allocated at the size readByteArray
            // expects; a mismatch with the stored array makes the read fail.
            int len = parcel.readInt();
            byte[] buf = new byte[len];
            parcel.readByteArray(buf);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            PlayerSeason playerSeason = null;
            // A deserialization failure is thrown on, so callers never receive null.
            try
            {
                ObjectInputStream s = new ObjectInputStream(bais);
                // readObject builds the instance from the stream, restoring the serialized field
                // values directly rather than going through the setters.
                playerSeason = (PlayerSeason) s.readObject();
            } catch (Exception ex)
            {
                throw new BadParcelableException(ex);
            }
            return playerSeason;
        }

        public PlayerSeason[] newArray(int size) {
            return new PlayerSeason[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bos);
            oout.writeObject(this);
            byte[] buf = bos.toByteArray();
            parcel.writeInt(buf.length);
            parcel.writeByteArray(buf);
            oout.close();
            bos.close();
        } catch (IOException ex)
        {
        }


    }

    /**
     * Derived from the free-text position string by getPositionEnum rather than stored.
     */
    public enum Position {
        Goalie,
        Defense,
        Offense,
        Unknown
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPlayerId() {
        return playerId;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    public long getGamesPlayed() {
        return gamesPlayed;
    }

    public void setGamesPlayed(long gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }

    public long getGoalsScored() {
        return goalsScored;
    }

    public void setGoalsScored(long goalsScored) {
        this.goalsScored = goalsScored;
    }

    public long getMinusPoints() {
        return minusPoints;
    }

    public void setMinusPoints(long minusPoints) {
        this.minusPoints = minusPoints;
    }

    public long getPenaltiesInMinutes() {
        return penaltiesInMinutes;
    }

    public void setPenaltiesInMinutes(long penaltiesInMinutes) {
        this.penaltiesInMinutes = penaltiesInMinutes;
    }

    public long getPlusMinusDifference() {
        return plusMinusDifference;
    }

    public void setPlusMinusDifference(long plusMinusDifference) {
        this.plusMinusDifference = plusMinusDifference;
    }

    public long getPlusPoints() {
        return plusPoints;
    }

    public void setPlusPoints(long plusPoints) {
        this.plusPoints = plusPoints;
    }

    public double getShootingPercentage() {
        return shootingPercentage;
    }

    public void setShootingPercentage(double shootingPercentage) {
        this.shootingPercentage = shootingPercentage;
    }

    public long getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(long totalPoints) {
        this.totalPoints = totalPoints;
    }

    public long getShots() {
        return shots;
    }

    public void setShots(long shots) {
        this.shots = shots;
    }

    public long getTeamSeasonId() {
        return teamSeasonId;
    }

    public void setTeamSeasonId(long teamSeasonId) {
        this.teamSeasonId = teamSeasonId;
    }

    public long getAssists() {
        return assists;
    }

    public void setAssists(long assists) {
        this.assists = assists;
    }

    @Override
    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Scans the fields declared on the runtime class for a DatabaseField annotation whose
     * columnName equals the argument exactly, and returns that field's value as text. With
     * goalsScored set to 12, "goals_scored" returns "12". The result is null when no column
     * matches or the field holds null.
     */
    public String getColumnValue(String columnName) {
        String result = null;
        Field[] fields = getClass().getDeclaredFields();
        for (Field f : fields) {
            Annotation[] annotations = f.getAnnotations();
            for (Annotation a : annotations) {
                if (a instanceof DatabaseField) {
                    if (((DatabaseField) a).columnName().equals(columnName)) {
                        try {
                            Object obj = f.get(this);
                            if(obj != null) {
                                result = obj.toString();
                            }
                        } catch (IllegalAccessException e) {}
                        // Returns on the first matching column, so any later field carrying the
                        // same column name is never reached.
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps a column name to a display label from string resources. "id", "player_id" and
     * "team_season_id" give an empty string. A column not listed here gets the raw name with an
     * "XXX" prefix, so "assists" gives "XXXassists".
     */
    public CharSequence getColumnName(String columnName, Context context) {
        if("id".equals(columnName)) {
            return "";
        }
        if("player_id".equals(columnName)) {
            return "";
        }
        if("games_played".equals(columnName)) {
            return context.getString(R.string.games_played);
        }
        if("goals_scored".equals(columnName)) {
            return context.getString(R.string.goals);
        }
        if("minus_points".equals(columnName)) {
            return context.getString(R.string.minus_points);
        }
        if("penalties_in_minutes".equals(columnName)) {
            return context.getString(R.string.penalties);
        }
        if("plus_minus_difference".equals(columnName)) {
            return context.getString(R.string.plus_minus);
        }
        if("plus_points".equals(columnName)) {
            return context.getString(R.string.plus_points);
        }
        if("shooting_percentage".equals(columnName)) {
            return context.getString(R.string.shooting_percentage);
        }
        if("shots".equals(columnName)) {
            return context.getString(R.string.shots);
        }
        if("total_points".equals(columnName)) {
            return context.getString(R.string.points);
        }
        if("team_season_id".equals(columnName)) {
            return "";
        }
        if("saving_percentage".equals(columnName)) {
            return context.getString(R.string.save_percentage);
        }
        return "XXX" + columnName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public long getUniformNumber() {
        return uniformNumber;
    }

    public void setUniformNumber(long uniformNumber) {
        this.uniformNumber = uniformNumber;
    }

    public double getTimePlayed() {
        return timePlayed;
    }

    public void setTimePlayed(double timePlayed) {
        this.timePlayed = timePlayed;
    }

    public long getGoalsAgainst() {
        return goalsAgainst;
    }

    public void setGoalsAgainst(long goalsAgainst) {
        this.goalsAgainst = goalsAgainst;
    }

    public long getSaves() {
        return saves;
    }

    public void setSaves(long saves) {
        this.saves = saves;
    }

    public long getShutOuts() {
        return shutOuts;
    }

    public void setShutOuts(long shutOuts) {
        this.shutOuts = shutOuts;
    }

    public long getWins() {
        return wins;
    }

    public void setWins(long wins) {
        this.wins = wins;
    }

    public long getTied() {
        return tied;
    }

    public void setTied(long tied) {
        this.tied = tied;
    }

    public long getLost() {
        return lost;
    }

    public void setLost(long lost) {
        this.lost = lost;
    }

    public double getGoalsAgainstPerGame() {
        return goalsAgainstPerGame;
    }

    public void setGoalsAgainstPerGame(double goalsAgainstPerGame) {
        this.goalsAgainstPerGame = goalsAgainstPerGame;
    }

    public double getSavingPercentage() {
        return savingPercentage;
    }

    public void setSavingPercentage(double savingPercentage) {
        this.savingPercentage = savingPercentage;
    }

    public String getPosition() {

        return position;
    }

    /**
     * Prefixes are tested in order "maa", "puol", "hy" and are case-sensitive, so a value
     * beginning with "puol" gives Defense. A value that matches none of them, including an empty
     * string, gives Unknown.
     */
    public Position getPositionEnum() {
        return position.startsWith("maa") ? Position.Goalie : position.startsWith("puol") ? Position.Defense :
                position.startsWith("hy") ? Position.Offense : Position.Unknown;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
