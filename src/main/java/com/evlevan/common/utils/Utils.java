package com.evlevan.common.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Platform version checks and small formatting helpers.
 */
public final class Utils {

    private Utils() {
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshMallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean hasOreoMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    /**
     * True when running inside the Windows Subsystem for Android, which reports Microsoft as the
     * manufacturer and "Subsystem for Android(TM)" as the model.
     */
    public static boolean isOnWindowsPlatform() {
        return "Microsoft Corporation".equals(Build.MANUFACTURER)
                && Build.MODEL != null && Build.MODEL.startsWith("Subsystem for Android");
    }

    /**
     * Formats a duration given in milliseconds. The short form drops the hours while they are zero
     * and does not pad the leading unit: 65000 gives "1:05", 3723000 gives "1:02:03". The long form
     * always shows two-digit hours: "00:01:05".
     */
    public static String convertTimeToPresentableString(long timeMs, boolean shortFormat) {
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (!shortFormat) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
