/*
 * A league team stored by ORMLite with its logo kept as a byte array column. It is also
 * parcelable, so a Team can travel in an Intent, as the team extra in NewsTest does. writeToParcel
 * and CREATOR must keep the same field order. getLogo decodes the stored bytes into a Bitmap on
 * every call, and the two assign methods place that bitmap on an ImageView.
 */
package com.solvelin.Solvelin.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A team of the league, with its logo image stored beside it.
 */
@DatabaseTable(tableName = "team")
public class Team implements Parcelable, Updateable {

    @DatabaseField(columnName = "id", id = true)
    private long id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "rss_feed")
    private String rssFeed;

    @DatabaseField(columnName = "logo_url")
    private String logoUrl;

    /**
     * Raw image bytes, set only through setLogo, the parcel reader or ORMLite; null means the team
     * has no logo.
     */
    @DatabaseField(columnName = "logo", dataType = DataType.BYTE_ARRAY)
    private byte[] logo;

    @DatabaseField(columnName = "fans")
    private long fans;

    @DatabaseField(columnName = "updated_at")
    private long updatedAt;

    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        public Team createFromParcel(Parcel parcel) {
            Team team = new Team();
            team.id = parcel.readLong();
            team.name = parcel.readString();
            team.rssFeed = parcel.readString();
            team.logoUrl = parcel.readString();
            // createByteArray pairs with writeByteArray and turns a null array that was written
            // back into null.
            team.logo = parcel.createByteArray();
            team.fans = parcel.readLong();
            team.updatedAt = parcel.readLong();
            return team;
        }

        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order id, name, rssFeed, logoUrl, logo, fans, updatedAt must match createFromParcel
        // field for field.
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(rssFeed);
        parcel.writeString(logoUrl);
        parcel.writeByteArray(logo);
        parcel.writeLong(fans);
        parcel.writeLong(updatedAt);
    }

    public long getId() {
        return id;
    }

    public String getRssFeed() {
        return rssFeed;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogo(byte[] logo) {
        this.logo = logo;
    }

    /**
     * The stored logo decoded, or null when the team has none.
     */
    public Bitmap getLogo() {
        // Decodes anew on each call, so a caller that needs the bitmap twice should keep it;
        // BitmapFactory also returns null for bytes it cannot decode.
        return logo == null ? null : BitmapFactory.decodeByteArray(logo, 0, logo.length);
    }

    public void assignLogo(ImageView view) {
        // A team without a logo passes null here, which clears any image the view showed before.
        view.setImageBitmap(getLogo());
    }

    /**
     * The same logo; the row's smaller view sets its size.
     */
    public void assignSmallLogo(ImageView view) {
        assignLogo(view);
    }

    @Override
    public long getUpdatedAt() {
        return updatedAt;
    }
}
