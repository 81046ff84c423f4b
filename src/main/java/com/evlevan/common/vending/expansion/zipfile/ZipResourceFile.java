package com.evlevan.common.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the APK expansion zip library reader (outside code): read-only access to the
 * entries of one or more zip files, a later (patch) file hiding the entries of an earlier one with
 * the same name.
 */
public class ZipResourceFile {

    /**
     * A read-only zip entry.
     */
    public static final class ZipEntryRO {
        /**
         * Path of the entry inside the zip, for example "Dubstep/samples/kick.wav".
         */
        public final String mFileName;
        final ZipFile mZipFile;
        final ZipEntry mZipEntry;

        ZipEntryRO(ZipFile zipFile, ZipEntry zipEntry) {
            mZipFile = zipFile;
            mZipEntry = zipEntry;
            mFileName = zipEntry.getName();
        }
    }

    private final Map<String, ZipEntryRO> entries = new LinkedHashMap<>();

    ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    /**
     * Adds the entries of another zip file; they replace entries of the same name.
     */
    void addPatchFile(String zipFileName) throws IOException {
        ZipFile zipFile = new ZipFile(zipFileName);
        Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
        while (zipEntries.hasMoreElements()) {
            ZipEntry zipEntry = zipEntries.nextElement();
            entries.put(zipEntry.getName(), new ZipEntryRO(zipFile, zipEntry));
        }
    }

    /**
     * Files directly inside the folder path (a path ending in "/", or "" for the root).
     */
    public ZipEntryRO[] getEntriesAt(String path) {
        ArrayList<ZipEntryRO> result = new ArrayList<>();
        for (ZipEntryRO entry : entries.values()) {
            String name = entry.mFileName;
            if (entry.mZipEntry.isDirectory() || !name.startsWith(path)) continue;
            if (name.indexOf('/', path.length()) >= 0) continue;
            result.add(entry);
        }
        return result.toArray(new ZipEntryRO[0]);
    }

    /**
     * @return a stream on the entry content, or null when there is no such entry
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null) {
            return null;
        }
        return entry.mZipFile.getInputStream(entry.mZipEntry);
    }
}
