package com.evlevan.common.utils;

import android.content.ContentUris;
import android.content.Context;
import android.util.Log;

import com.evlevan.common.database.RemixLiveDatabaseHelper;

import java.io.File;

/**
 * Sample library helpers.
 */
public final class SampleUtils {

    private SampleUtils() {
    }

    /**
     * Removes the sample's database row, then its file when the file belongs to the app
     * (RLUtils.canDeleteSample: never a bundled "OBB:" sample). Runs a provider call and file I/O,
     * so call it off the main thread. Returns true when the row was deleted.
     */
    public static boolean deleteSample(Context context, long sampleId, String filePath, String sampleName) {
        int deleted = context.getContentResolver().delete(
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, sampleId), null, null);
        if (deleted <= 0) {
            Log.w("SampleUtils", "Sample not deleted: " + sampleName + " (" + sampleId + ")");
            return false;
        }
        if (RLUtils.canDeleteSample(context, filePath)) {
            new File(filePath).delete();
        }
        return true;
    }
}
