/*
 * Holds the five arguments of a media query and carries them across a Parcel. writeToParcel and
 * the private Parcel constructor handle the fields in the same order: uri, projection, selection,
 * selection arguments, then sort order.
 */
package com.evlevan.common.objects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The arguments of a ContentResolver query over local media (uri, projection, selection and its
 * arguments, sort order), handed to the analysis screens that run it.
 */
public final class LocalQueryMediaInfo implements Parcelable {

    public final Uri contentMediaUri;
    public final String[] columnNames;
    /**
     * Per ContentResolver.query, each '?' placeholder in this selection is bound in turn to the
     * next entry of selectionAndFilterArgs.
     */
    public final String selectionAndFilterStr;
    public final String[] selectionAndFilterArgs;
    public final String sortOrder;

    public LocalQueryMediaInfo(Uri contentMediaUri, String[] columnNames, String selectionAndFilterStr,
                               String[] selectionAndFilterArgs, String sortOrder) {
        this.contentMediaUri = contentMediaUri;
        this.columnNames = columnNames;
        this.selectionAndFilterStr = selectionAndFilterStr;
        this.selectionAndFilterArgs = selectionAndFilterArgs;
        this.sortOrder = sortOrder;
    }

    private LocalQueryMediaInfo(Parcel in) {
        // Each read mirrors a write in writeToParcel, so changing the order on one side alone
        // would shift every later value. Uri's class loader is passed so that the Uri can be
        // rebuilt.
        contentMediaUri = in.readParcelable(Uri.class.getClassLoader());
        // createStringArray returns null when writeStringArray was given null, so a null
        // projection or a null argument array survives the round trip.
        columnNames = in.createStringArray();
        selectionAndFilterStr = in.readString();
        selectionAndFilterArgs = in.createStringArray();
        sortOrder = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are handed on to the Uri's own writeToParcel.
        dest.writeParcelable(contentMediaUri, flags);
        dest.writeStringArray(columnNames);
        dest.writeString(selectionAndFilterStr);
        dest.writeStringArray(selectionAndFilterArgs);
        dest.writeString(sortOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalQueryMediaInfo> CREATOR = new Creator<LocalQueryMediaInfo>() {
        @Override
        public LocalQueryMediaInfo createFromParcel(Parcel in) {
            return new LocalQueryMediaInfo(in);
        }

        @Override
        public LocalQueryMediaInfo[] newArray(int size) {
            return new LocalQueryMediaInfo[size];
        }
    };
}
