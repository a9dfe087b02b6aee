/*
 * Holds a sticker's title, tag list and update time, and flattens them into an Android Parcel so a
 * sticker can be passed between components. The Parcel constructor rebuilds a sticker by reading
 * the fields back in the order writeToParcel wrote them.
 */
package com.bralerix.plugin.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Sticker implements Parcelable {
    public String title;

    public List<String> tags;

    /**
     * Only setUpdateTime or the Parcel constructor sets this, so a sticker built from title and
     * tags keeps 0 until then.
     */
    long updateTime;

    public Sticker(String title, List<String> tags) {
        this.title = title;
        this.tags = tags;
    }

    /**
     * Reads title, tags and then updateTime; this order must match writeToParcel, or each field
     * would be read from the wrong slot.
     */
    protected Sticker(Parcel in) {
        title = in.readString();
        tags = in.createStringArrayList();
        updateTime = in.readLong();
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeStringList(tags);
        dest.writeLong(updateTime);
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
