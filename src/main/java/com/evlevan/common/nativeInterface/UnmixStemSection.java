package com.evlevan.common.nativeInterface;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section of an unmixed (stem-separated) track, handed to RLContentProvider's remix project
 * creation in the "stems_section" extra; the provider reads nothing from it.
 */
public class UnmixStemSection implements Parcelable {

    public UnmixStemSection() {
    }

    protected UnmixStemSection(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnmixStemSection> CREATOR = new Creator<UnmixStemSection>() {
        @Override
        public UnmixStemSection createFromParcel(Parcel in) {
            return new UnmixStemSection(in);
        }

        @Override
        public UnmixStemSection[] newArray(int size) {
            return new UnmixStemSection[size];
        }
    };
}
