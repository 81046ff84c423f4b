package com.evlevan.common.objects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One session of a pack: a grid size (columnCount x rowCount) with its grids and tracks. Passed to
 * the content provider in a Bundle, hence Parcelable.
 */
public final class SessionWrapperInfo implements Parcelable {

    public long sessionId;
    public long packId;
    public int numCols;
    public int numRows;

    /**
     * Reads the current row of a sampleSessions cursor (columns _id, columnCount, rowCount); the
     * cursor is neither moved nor closed.
     */
    public SessionWrapperInfo(long packId, Cursor sessionCursor) {
        this.packId = packId;
        sessionId = sessionCursor.getLong(sessionCursor.getColumnIndexOrThrow("_id"));
        numCols = sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("columnCount"));
        numRows = sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("rowCount"));
    }

    /**
     * Reads must follow writeToParcel in the same order.
     */
    private SessionWrapperInfo(Parcel in) {
        sessionId = in.readLong();
        packId = in.readLong();
        numCols = in.readInt();
        numRows = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeLong(packId);
        dest.writeInt(numCols);
        dest.writeInt(numRows);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SessionWrapperInfo> CREATOR = new Creator<SessionWrapperInfo>() {
        @Override
        public SessionWrapperInfo createFromParcel(Parcel in) {
            return new SessionWrapperInfo(in);
        }

        @Override
        public SessionWrapperInfo[] newArray(int size) {
            return new SessionWrapperInfo[size];
        }
    };
}
