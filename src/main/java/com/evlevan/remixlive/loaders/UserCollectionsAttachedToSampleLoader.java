/*
 * Loads the user collections together with, for the given samples, how many of those samples each
 * collection holds. Each background load first counts the matching link rows into a fresh map and
 * publishes it, then runs the collections query, so the map read after a cursor is delivered comes
 * from that same load. A second content observer on the links URI forces a reload when links
 * change. It is registered when loading starts and removed on reset.
 */
package com.evlevan.remixlive.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.evlevan.common.database.RemixLiveDatabaseHelper.UserCollection;
import com.evlevan.common.database.RemixLiveDatabaseHelper.UserCollectionSamples;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the user collections, and how many of the given samples each one holds (from the temporary
 * tables in import mode). It loads again when a collection or a link changes.
 */
public class UserCollectionsAttachedToSampleLoader extends CursorLoader {

    private final long[] sampleIds;
    private final Uri userCollectionSamplesUri;
    private final ForceLoadContentObserver linksObserver = new ForceLoadContentObserver();
    private boolean linksObserverRegistered;
    /**
     * Replaced as a whole on each load and not changed after it is published. It is volatile so
     * the UI thread sees the map written on the loader's background thread.
     */
    private volatile Map<Long, Integer> userCollectionsContainingSamples = new HashMap<>();

    public UserCollectionsAttachedToSampleLoader(Context context, long[] sampleIds, boolean importMode) {
        super(context, UserCollection.CONTENT_URI, new String[]{"_id", "name", "color", "rank"}, null, null,
                UserCollection.DEFAULT_SORT_ORDER);
        this.sampleIds = sampleIds;
        // The temp query parameter, "true" or "false", selects the import-mode tables for both the
        // link query and the links observer.
        userCollectionSamplesUri = UserCollectionSamples.CONTENT_URI.buildUpon()
                .appendQueryParameter("temp", String.valueOf(importMode)).build();
    }

    public Map<Long, Integer> getUserCollectionsContainingSamples() {
        return userCollectionsContainingSamples;
    }

    @Override
    public Cursor loadInBackground() {
        Map<Long, Integer> containing = new HashMap<>();
        // With no sample ids the link query is skipped and the map stays empty, but the
        // collections are still loaded.
        if (sampleIds.length > 0) {
            String[] args = new String[sampleIds.length];
            for (int i = 0; i < sampleIds.length; i++) {
                args[i] = String.valueOf(sampleIds[i]);
            }
            // Builds one "?" per id, e.g. ids [3, 5] give the selection "sampleId IN (?,?)" with
            // args ["3", "5"].
            String placeholders = String.join(",", Arrays.asList(args).stream().map(a -> "?").toArray(String[]::new));
            try (Cursor links = getContext().getContentResolver().query(userCollectionSamplesUri,
                    new String[]{"userCollectionId"}, "sampleId IN (" + placeholders + ")", args, null)) {
                while (links != null && links.moveToNext()) {
                    // Counts link rows per collection: rows (c1, s3), (c1, s5), (c2, s3) give {c1:
                    // 2, c2: 1}. A collection holding none of the samples gets no entry.
                    containing.merge(links.getLong(0), 1, Integer::sum);
                }
            }
        }
        userCollectionsContainingSamples = containing;
        return super.loadInBackground();
    }

    @Override
    protected void onStartLoading() {
        // The flag keeps restarts from registering the same observer twice; onReset clears it.
        if (!linksObserverRegistered) {
            getContext().getContentResolver().registerContentObserver(userCollectionSamplesUri, true, linksObserver);
            linksObserverRegistered = true;
        }
        super.onStartLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
        getContext().getContentResolver().unregisterContentObserver(linksObserver);
        linksObserverRegistered = false;
    }
}
