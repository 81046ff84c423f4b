package com.evlevan.remixlive.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class InAppDesc implements Parcelable {

    public String title;
    public String desc;
    public String previewURLStr,
            downloadURLStr,
            logoURLStr;
    public String price, priceCurrency;
    public long priceInMicro;
    public String key;
    public InAppType type;
    public float bpm;
    public float version;
    public int packTypeID;
    public int categoryID;
    public boolean ownedByUser;
    public int discount;

    public boolean isLocalOwned; // is installed locally

    public final String sku;

    /**
     * Parcel fields carry no names, so reads must follow writeToParcel in exactly the same order
     * and types. type is never written, so it is null after unparceling.
     */
    protected InAppDesc(Parcel in) {
        title = in.readString();
        desc = in.readString();
        price = in.readString();
        sku = in.readString();
        logoURLStr = in.readString();
        previewURLStr = in.readString();
        downloadURLStr = in.readString();
        discount = in.readInt();
        priceInMicro = in.readLong();
        priceCurrency = in.readString();
        version = in.readFloat();
        bpm = in.readFloat();
        key = in.readString();
        packTypeID = in.readInt();
        categoryID = in.readInt();
        // Booleans travel as one byte; any nonzero value reads as true.
        isLocalOwned = in.readByte() != 0;
        ownedByUser = in.readByte() != 0;
    }


    /**
     * Any field added here must also be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(price);
        dest.writeString(sku);
        dest.writeString(logoURLStr);
        dest.writeString(previewURLStr);
        dest.writeString(downloadURLStr);
        dest.writeInt(discount);
        dest.writeLong(priceInMicro);
        dest.writeString(priceCurrency);
        dest.writeFloat(version);
        dest.writeFloat(bpm);
        dest.writeString(key);
        dest.writeInt(packTypeID);
        dest.writeInt(categoryID);
        dest.writeByte((byte) (isLocalOwned ? 1 : 0));
        dest.writeByte((byte) (ownedByUser ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InAppDesc> CREATOR = new Creator<InAppDesc>() {
        @Override
        public InAppDesc createFromParcel(Parcel in) {
            return new InAppDesc(in);
        }

        @Override
        public InAppDesc[] newArray(int size) {
            return new InAppDesc[size];
        }
    };

    /**
     * Only sku is set; every other field keeps its Java default until assigned.
     */
    public InAppDesc(String sku) {
        this.sku = sku;
    }

    public enum InAppType {
        PACK, FX, FEATURE
    }
}
