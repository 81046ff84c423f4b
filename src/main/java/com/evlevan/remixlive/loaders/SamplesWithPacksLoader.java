/*
 * Loads the sample rows through the base CursorLoader, then looks up each pack those rows come
 * from with one extra query per distinct pack id. The resulting id-to-pack map is stored on the
 * loader, where the caller reads it after the load through getPacksByPackId.
 */
package com.evlevan.remixlive.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs;
import com.evlevan.common.objects.PackWrapperInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads samples, and the packs they come from (their originalPackId) in packsByPackId.
 */
public class SamplesWithPacksLoader extends CursorLoader {

    /**
     * Written on the background thread and read by the caller on another thread; volatile makes
     * the new map visible there.
     */
    private volatile Map<Long, PackWrapperInfo> packsByPackId;

    public SamplesWithPacksLoader(Context context, Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public Map<Long, PackWrapperInfo> getPacksByPackId() {
        return packsByPackId;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor samples = super.loadInBackground();
        Map<Long, PackWrapperInfo> packs = new HashMap<>();
        if (samples != null) {
            // Without an originalPackId column the loop does not run and the map stays empty.
            int packColumn = samples.getColumnIndex("originalPackId");
            // This walk leaves the cursor after its last row, so readers must position it
            // themselves.
            for (samples.moveToFirst(); packColumn >= 0 && !samples.isAfterLast(); samples.moveToNext()) {
                long packId = samples.getLong(packColumn);
                // Negative ids are skipped, and each pack id is queried only once.
                if (packId < 0 || packs.containsKey(packId)) continue;
                // try-with-resources closes each pack cursor.
                try (Cursor pack = getContext().getContentResolver().query(Packs.CONTENT_URI, null, "_id = ?",
                        new String[]{String.valueOf(packId)}, null)) {
                    if (pack != null && pack.moveToFirst()) {
                        packs.put(packId, new PackWrapperInfo(pack));
                    }
                }
            }
        }
        // Each load replaces the map rather than merging into it.
        packsByPackId = packs;
        return samples;
    }
}
