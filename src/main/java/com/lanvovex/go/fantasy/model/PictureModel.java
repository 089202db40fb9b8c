/*
 * A grid row passed between screens as a Parcelable. writeToParcel writes six strings and the row
 * type's ordinal in a fixed order, and the Parcel constructor reads them back in that same order.
 * Adding or moving a field therefore means changing both together.
 */
package com.lanvovex.go.fantasy.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One picture of the gallery, or an ad row of the grid. */
public class PictureModel implements Parcelable {
    public String url;
    public String favCount;
    public String pageUrl;
    public String imageID;
    public String picMedium;
    public String picOriginal;
    public RowType rowType;

    public PictureModel(Parcel in) {
        url = in.readString();
        favCount = in.readString();
        pageUrl = in.readString();
        imageID = in.readString();
        picMedium = in.readString();
        picOriginal = in.readString();
        // The int indexes RowType.values(), so with today's order 0 decodes to NORMAL and 1 to
        // ADS; reordering the enum would change what a parcel decodes to.
        rowType = RowType.values()[in.readInt()];
    }

    public static final Creator<PictureModel> CREATOR = new Creator<PictureModel>() {
        @Override
        public PictureModel createFromParcel(Parcel in) {
            return new PictureModel(in);
        }

        @Override
        public PictureModel[] newArray(int size) {
            return new PictureModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(favCount);
        dest.writeString(pageUrl);
        dest.writeString(imageID);
        dest.writeString(picMedium);
        dest.writeString(picOriginal);
        // rowType must be set before the model is parcelled, since ordinal() is called on it.
        dest.writeInt(rowType.ordinal());
    }
}
