/*
 * A player's own details, stored as an ORMLite row and passed between Android components as a
 * Parcelable. CREATOR rebuilds a Player by reading the fields in exactly the order writeToParcel
 * writes them, so both sides must change together. Apart from getUpdatedAt, which serves
 * Updateable, the getters only read fields.
 */
package com.solvelin.Solvelin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A player's own details. Length and weight start at Long.MIN_VALUE, the mark of a missing
 * number, like the statistics of PlayerSeason.
 */
@DatabaseTable(tableName = "player")
public class Player implements Parcelable, Updateable {

    @DatabaseField(columnName = "id", id = true)
    private long id;

    @DatabaseField(columnName = "team_id")
    private long teamId;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "date_of_birth")
    private String dateOfBirth;

    @DatabaseField(columnName = "place_of_birth")
    private String placeOfBirth;

    @DatabaseField(columnName = "position")
    private String position;

    @DatabaseField(columnName = "player_description")
    private String playerDescription;

    @DatabaseField(columnName = "contract_status")
    private String contractStatus;

    /**
     * Starts at Long.MIN_VALUE, so a caller must check for that value before showing a length;
     * weight follows the same rule.
     */
    @DatabaseField(columnName = "length")
    private long length = Long.MIN_VALUE;

    @DatabaseField(columnName = "weight")
    private long weight = Long.MIN_VALUE;

    @DatabaseField(columnName = "shoots")
    private String shoots;

    @DatabaseField(columnName = "rookie")
    private boolean rookie;

    @DatabaseField(columnName = "updated_at")
    private long updatedAt;

    /**
     * Parcel reads are positional: each read takes the next value in write order, so a field added
     * to only one side would shift every field after it.
     */
    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        public Player createFromParcel(Parcel parcel) {
            Player player = new Player();
            player.id = parcel.readLong();
            player.teamId = parcel.readLong();
            player.name = parcel.readString();
            player.dateOfBirth = parcel.readString();
            player.placeOfBirth = parcel.readString();
            player.position = parcel.readString();
            player.playerDescription = parcel.readString();
            player.contractStatus = parcel.readString();
            player.length = parcel.readLong();
            player.weight = parcel.readLong();
            player.shoots = parcel.readString();
            // The boolean travels as an int, and any non-zero value reads back as true, which
            // matches the 1 or 0 that writeToParcel writes.
            player.rookie = parcel.readInt() != 0;
            player.updatedAt = parcel.readLong();
            return player;
        }

        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    /**
     * 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of the writes below is the contract with createFromParcel: id, teamId, the six
        // strings, length, weight, shoots, rookie, updatedAt.
        parcel.writeLong(id);
        parcel.writeLong(teamId);
        parcel.writeString(name);
        parcel.writeString(dateOfBirth);
        parcel.writeString(placeOfBirth);
        parcel.writeString(position);
        parcel.writeString(playerDescription);
        parcel.writeString(contractStatus);
        parcel.writeLong(length);
        parcel.writeLong(weight);
        parcel.writeString(shoots);
        // Parcel is written without a boolean here, so rookie is sent as 1 or 0.
        parcel.writeInt(rookie ? 1 : 0);
        parcel.writeLong(updatedAt);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public String getPosition() {
        return position;
    }

    public String getPlayerDescription() {
        return playerDescription;
    }

    public String getContractStatus() {
        return contractStatus;
    }

    public long getLength() {
        return length;
    }

    public long getWeight() {
        return weight;
    }

    public String getShoots() {
        return shoots;
    }

    @Override
    public long getUpdatedAt() {
        return updatedAt;
    }
}
