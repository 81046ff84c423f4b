/*
 * Carries a picked file's path and display name as a Parcelable. The private Parcel constructor
 * reads back the two strings that writeToParcel wrote.
 */
package com.evlevan.common.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio file picked for import: its path and the name the imported sample gets.
 */
public final class ImportMediaDesc implements Parcelable {

    public String filePath;
    public String displayName;

    public ImportMediaDesc() {
    }

    /**
     * Reads must keep writeToParcel's order, path first and then name; reordering either side
     * alone would swap the two fields.
     */
    private ImportMediaDesc(Parcel in) {
        filePath = in.readString();
        displayName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(displayName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImportMediaDesc> CREATOR = new Creator<ImportMediaDesc>() {
        @Override
        public ImportMediaDesc createFromParcel(Parcel in) {
            return new ImportMediaDesc(in);
        }

        @Override
        public ImportMediaDesc[] newArray(int size) {
            return new ImportMediaDesc[size];
        }
    };
}
