/*
 * Resolves named subfolders of the application data directory obtained from FileUtils, creating
 * each one on first request, and returns their paths for import, export, packs, samples, unmixed
 * tracks and master recordings. Each getter follows one pattern: fetch the base directory, append
 * a fixed name, call mkdirs only if the folder is absent, and log on failure. Most String getters
 * return null when the base directory is missing and an empty string when creation fails, so
 * callers must tell the two apart. Record paths are built separately, either through FileUtils or
 * under the shared public Music directory.
 */
package com.evlevan.common.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class StorageUtils {

    public static String getPrivateImportDir(Context context) {
        File appDir = FileUtils.getApplicationDataDir(context);
        if (appDir == null) {
            return null;
        }
        File sampleDir = new File(appDir, ".rldbz");
        // Checking exists first matters because mkdirs returns false for a directory that is
        // already there, which would otherwise be reported as a failure.
        if (!sampleDir.exists()) {
            if (!sampleDir.mkdirs()) {
                Log.e("RL Sample Dir", "Directory not created");
                return "";
            }
        }
        return sampleDir.getAbsolutePath();
    }

    public static String getPublicImportDir(Context context) {
        File appDir = FileUtils.getApplicationDataDir(context);
        if (appDir == null) {
            return null;
        }
        File sampleDir = new File(appDir, "Import_pack_here");
        if (!sampleDir.exists()) {
            if (!sampleDir.mkdirs()) {
                Log.e("RL Sample Dir", "Directory not created");
                return "";
            }
        }
        return sampleDir.getAbsolutePath();
    }

    public static String getPublicExportDir(Context context) {
        File appDir = FileUtils.getApplicationDataDir(context);
        if (appDir == null) {
            return null;
        }
        File sampleDir = new File(appDir, "Exports");
        if (!sampleDir.exists()) {
            if (!sampleDir.mkdirs()) {
                Log.e("RL Sample Dir", "Directory not created");
                return "";
            }
        }
        return sampleDir.getAbsolutePath();
    }

    /**
     * Unlike the String getters, this returns the File itself and uses null both for a missing
     * base directory and for a failed mkdirs.
     */
    public static File getPacksDirFile(Context context) {
        File appDir = FileUtils.getApplicationDataDir(context);
        if (appDir == null) {
            return null;
        }
        File sampleDir = new File(appDir, "packs");
        if (!sampleDir.exists()) {
            if (!sampleDir.mkdirs()) {
                Log.e("RL Sample Dir", "Directory not created");
                return null;
            }
        }
        return sampleDir;
    }

    /**
     * Private base for the record folders; its null or empty result tells callers whether the base
     * directory was missing or creation failed.
     */
    private static String getSampleDir(Context context) {
        File appDir = FileUtils.getApplicationDataDir(context);
        if (appDir == null) {
            return null;
        }
        File sampleDir = new File(appDir, "samples");
        if (!sampleDir.exists()) {
            if (!sampleDir.mkdirs()) {
                Log.e("RL Sample Dir", "Directory not created");
                return "";
            }
        }
        return sampleDir.getAbsolutePath();
    }

    /**
     * Yields the same samples/records path as getRecordSampleDir, creating samples through
     * getSampleDir first and then records beneath it.
     */
    public static String getOrCreateDir(Context context) {
        String samplePath = getSampleDir(context);
        // Only null is short-circuited; an empty string from a failed samples mkdirs falls
        // through, so new File("", "records") resolves against the filesystem root and mkdirs is
        // tried there.
        if (samplePath == null) {
            return null;
        }
        File sampleDir = new File(samplePath, "records");
        if (!sampleDir.exists()) {
            if (!sampleDir.mkdirs()) {
                Log.e("RL Sample Record Dir", "Directory not created");
                return "";
            }
        }
        return sampleDir.getAbsolutePath();
    }

    public static String getRecordSampleDir(Context context) {
        String samplePath = getSampleDir(context);
        if (samplePath == null) {
            return null;
        }
        File sampleDir = new File(samplePath, "records");
        if (!sampleDir.exists()) {
            if (!sampleDir.mkdirs()) {
                Log.e("RL Sample Record Dir", "Directory not created");
                return "";
            }
        }
        return sampleDir.getAbsolutePath();
    }

    public static String getTracksUnmixedFolderPath(Context context) {

        File appDir = FileUtils.getApplicationDataDir(context);
        if (appDir == null) {
            return null;
        }
        File directory = new File(appDir, "Tracks-unmixed");
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.e("RL Sample Dir", "Directory not created");
                return "";
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Returns an empty string, never null, when the base directory is unavailable, so callers only
     * need an isEmpty check.
     */
    public static String getInternalMasterRecordingsPath(Context context) {
        File appDir = FileUtils.getApplicationDataDir(context);
        if (appDir == null) {
            return "";
        }
        File directory = new File(appDir, "masterRecordings");
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.e("RL Dir", "masterRecordings not created");
                return "";
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * With internal true, the path comes from FileUtils.getMusicSubDir with the record folder
     * name; otherwise it is that folder inside the shared public Music directory, which this
     * branch builds without creating it.
     */
    public static String getRecordPath(Context context, boolean internal) {
        if (internal) {
            return FileUtils.getMusicSubDir(context, getRecordDir());
        } else {
            File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            return new File(storage, getRecordDir()).getPath();
        }
    }

    /**
     * Defaults to the internal location.
     */
    public static String getRecordPath(Context context) {
        return getRecordPath(context, true);
    }

    /**
     * Single source of the record folder name, shared by both branches of getRecordPath.
     */
    public static String getRecordDir() {
        return "RemixliveRecords";
    }
}
