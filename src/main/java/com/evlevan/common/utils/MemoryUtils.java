/*
 * Formats the device's total RAM and the free and total space of the internal data partition and
 * of shared storage as readable sizes. Each public method reads a byte count from ActivityManager
 * or StatFs and passes it to FileUtils.getPresentableFileSize, so every size uses 1024 steps. The
 * external storage methods check the mount state first and return "unavailable" instead of
 * querying.
 */
package com.evlevan.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * RAM and storage sizes for the support mail.
 */
public final class MemoryUtils {

    private MemoryUtils() {
    }

    /**
     * Total RAM of the device, e.g. "3.7 GB"; "unknown" without an ActivityManager.
     */
    public static String GetRAMSizeString(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return "unknown";
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes; for example, 3972844748 divided by 1024 three times is about 3.7,
        // giving "3.7 GB".
        return FileUtils.getPresentableFileSize(memoryInfo.totalMem);
    }

    public static String getAvailableInternalMemorySizeString() {
        return FileUtils.getPresentableFileSize(getAvailableSize(Environment.getDataDirectory()));
    }

    public static String getTotalInternalMemorySizeString() {
        return FileUtils.getPresentableFileSize(getTotalSize(Environment.getDataDirectory()));
    }

    /**
     * "unavailable" while the shared storage is not mounted.
     */
    public static String getAvailableExternalMemorySizeString() {
        // Checked first so that no StatFs is built for a storage that is not mounted.
        if (!isExternalStorageMounted()) {
            return "unavailable";
        }
        return FileUtils.getPresentableFileSize(getAvailableSize(Environment.getExternalStorageDirectory()));
    }

    public static String getTotalExternalMemorySizeString() {
        if (!isExternalStorageMounted()) {
            return "unavailable";
        }
        return FileUtils.getPresentableFileSize(getTotalSize(Environment.getExternalStorageDirectory()));
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static long getAvailableSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Counts only the bytes open to apps, which excludes blocks the file system reserves.
        return stat.getAvailableBytes();
    }

    private static long getTotalSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getTotalBytes();
    }
}
