package com.evlevan.common.utils;

import android.content.Context;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * File helpers shared by the storage, import and export code.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The app's own folder on the external (shared) storage. Null while that storage is not
     * mounted.
     */
    public static File getApplicationDataDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * Path of subDirName inside the app's own Music folder. The folder is not created here. Null
     * while the external storage is not mounted.
     */
    public static String getMusicSubDir(Context context, String subDirName) {
        File musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (musicDir == null) {
            return null;
        }
        return new File(musicDir, subDirName).getPath();
    }

    /**
     * Copies everything from in to out, then closes in. out is flushed but left open, so a caller
     * can keep writing to it (for example the next entry of a ZipOutputStream) and closes it
     * itself.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    /**
     * Deletes a file, or a directory with everything inside it. Returns true when it is gone.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete() || !dir.exists();
    }

    /**
     * Returns a file name, base name plus extension (extension includes its dot), that does not
     * exist yet in dir: "Record.wav" first, then "Record (1).wav" up to "Record (maxTries).wav".
     * Returns null when all of them are taken.
     */
    public static String generateNonExistentFilename(File dir, String baseName, String extension, int maxTries) {
        String fileName = baseName + extension;
        if (!new File(dir, fileName).exists()) {
            return fileName;
        }
        for (int i = 1; i <= maxTries; i++) {
            fileName = baseName + " (" + i + ")" + extension;
            if (!new File(dir, fileName).exists()) {
                return fileName;
            }
        }
        return null;
    }

    /**
     * Human readable size with 1024 steps: 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String getPresentableFileSize(long sizeInBytes) {
        if (sizeInBytes < 1024) {
            return sizeInBytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = sizeInBytes;
        int unit = -1;
        do {
            size /= 1024d;
            unit++;
        } while (size >= 1024d && unit < units.length - 1);
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * Reads a whole JSON file. Returns null when the file does not exist.
     */
    public static JSONObject readJSONFile(File file) throws IOException, JSONException {
        if (file == null || !file.exists()) {
            return null;
        }
        return readJSONFileFromStream(new FileInputStream(file));
    }

    /**
     * Reads a whole stream as UTF-8 JSON and closes it. Returns null for a null stream.
     */
    public static JSONObject readJSONFileFromStream(InputStream inputStream) throws IOException, JSONException {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        copyFile(inputStream, content);
        return new JSONObject(new String(content.toByteArray(), StandardCharsets.UTF_8));
    }
}
