/*
 * Holds the data for one locker promotion page and carries it between components as a Parcelable.
 * The promotion type is stored as its enum ordinal. writeToParcel and the Parcel constructor have
 * to read and write the same nine fields in the same order.
 */
package net.valleto.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvonix.lib.LockerWallpapers;

public class ViewInfo implements Parcelable {

    /**
     * type holds a PromotionType ordinal, so reordering that enum changes the meaning of stored
     * and parcelled values.
     */
    public int position, layoutRes, type, iconRes;
    public String imageUrl;
    public String weekText, dateText, timeText;
    @Nullable
    public String extraText;

    public ViewInfo(int position, @LayoutRes int layoutRes, LockerWallpapers.PromotionType promotionType, @DrawableRes int iconRes, @Nullable String imageUrl, @NonNull String weekText, @NonNull String dateText, @NonNull String timeText) {
        this.position = position;
        this.layoutRes = layoutRes;
        this.type = promotionType.ordinal();
        this.iconRes = iconRes;
        this.imageUrl = imageUrl;
        this.weekText = weekText;
        this.dateText = dateText;
        this.timeText = timeText;
        // The eight-argument form always leaves extraText null; only the nine-argument form sets
        // it.
        this.extraText = null;
    }

    public ViewInfo(int position, @LayoutRes int layoutRes, LockerWallpapers.PromotionType promotionType, @DrawableRes int iconRes, @Nullable String imageUrl, @Nullable String extraText, @NonNull String weekText, @NonNull String dateText, @NonNull String timeText){
        this(position, layoutRes, promotionType, iconRes, imageUrl, weekText, dateText, timeText);
        this.extraText = extraText;
    }

    public ViewInfo(@NonNull ViewInfo that) {
        // Converts the ordinal back to the enum; a type outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this(that.position, that.layoutRes, LockerWallpapers.PromotionType.values()[that.type], that.iconRes, that.imageUrl, that.extraText, that.weekText, that.dateText, that.timeText);
    }

    /**
     * The read order mirrors writeToParcel, and null strings come back as null.
     */
    public ViewInfo(Parcel in) {
        this.position = in.readInt();
        this.layoutRes = in.readInt();
        this.type = in.readInt();
        this.iconRes = in.readInt();
        this.imageUrl = in.readString();
        this.weekText = in.readString();
        this.dateText = in.readString();
        this.timeText = in.readString();
        this.extraText = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags value is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeInt(this.layoutRes);
        dest.writeInt(this.type);
        dest.writeInt(this.iconRes);
        dest.writeString(this.imageUrl);
        dest.writeString(this.weekText);
        dest.writeString(this.dateText);
        dest.writeString(this.timeText);
        dest.writeString(this.extraText);
    }

    public static final Creator<ViewInfo> CREATOR = new Creator<ViewInfo>() {
        public ViewInfo createFromParcel(Parcel source) {
            return new ViewInfo(source);
        }

        public ViewInfo[] newArray(int size) {
            return new ViewInfo[size];
        }
    };
}
