/*
 * A feed item's title, description and link that travels between screens as a Parcelable. NewsTest
 * builds one with the setters and sends it as the newsitem extra.
 */
package com.solvelin.Solvelin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of an RSS feed. Subclasses mark other rows of the news list.
 */
public class RSSItem implements Parcelable {

    private String title;
    private String description;
    private String link;

    /**
     * Reads the three strings in the same order writeToParcel writes them and always returns a
     * base RSSItem.
     */
    public static final Parcelable.Creator<RSSItem> CREATOR = new Parcelable.Creator<RSSItem>() {
        public RSSItem createFromParcel(Parcel parcel) {
            RSSItem item = new RSSItem();
            item.title = parcel.readString();
            item.description = parcel.readString();
            item.link = parcel.readString();
            return item;
        }

        public RSSItem[] newArray(int size) {
            return new RSSItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Title, description, link: this order must match the reads in createFromParcel.
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(link);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
