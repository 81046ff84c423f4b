package com.evlevan.remixlive.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

/**
 * Loads the samples grouped by a column (the provider's "groupBy" parameter) and ordered by it.
 * The projection's second column counts each group's samples; totalItems is their sum.
 */
public class SamplesLoaderGroupByInstruments extends CursorLoader {

    private volatile int totalItems;

    public SamplesLoaderGroupByInstruments(Context context, Uri uri, String[] projection, String selection,
                                           String[] selectionArgs, String groupBy) {
        super(context, uri.buildUpon().appendQueryParameter("groupBy", groupBy).build(), projection, selection,
                selectionArgs, groupBy);
    }

    public int getTotalItems() {
        return totalItems;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        int total = 0;
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                total += cursor.getInt(1);
            }
        }
        totalItems = total;
        return cursor;
    }
}
