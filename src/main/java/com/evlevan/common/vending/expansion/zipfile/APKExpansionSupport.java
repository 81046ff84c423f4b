package com.evlevan.common.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the APK expansion zip library helper (outside code): finds the app's main and
 * patch expansion files ("main.&lt;version&gt;.&lt;package&gt;.obb", "patch.&lt;version&gt;.&lt;package&gt;.obb" in
 * the app's OBB folder) and opens them as one {@link ZipResourceFile}.
 */
public class APKExpansionSupport {

    /**
     * Version code of the app's main expansion file.
     */
    public static final int MAIN_VERSION_EXTENSION = 44;
    /**
     * Version code of the app's patch expansion file.
     */
    public static final int PATCH_VERSION_EXTENSION = 36;

    private APKExpansionSupport() {
    }

    /**
     * Paths of the expansion files that exist: the main file first, then the patch file. A version
     * of 0 or less is not looked for.
     */
    private static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
        File obbDir = ctx.getObbDir();
        if (obbDir == null) {
            return new String[0];
        }
        String packageName = ctx.getPackageName();
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        if (mainVersion > 0) {
            File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
            if (main.isFile()) paths.add(main.getPath());
        }
        if (patchVersion > 0) {
            File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
            if (patch.isFile()) paths.add(patch.getPath());
        }
        return paths.toArray(new String[0]);
    }

    /**
     * Opens the expansion files as one zip; entries of the patch file hide those of the main file
     * with the same name.
     *
     * @return null when there is no expansion file
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        String[] expansionFiles = getAPKExpansionFiles(ctx, mainVersion, patchVersion);
        if (expansionFiles.length == 0) {
            return null;
        }
        ZipResourceFile zipResourceFile = null;
        for (String expansionFile : expansionFiles) {
            if (zipResourceFile == null) {
                zipResourceFile = new ZipResourceFile(expansionFile);
            } else {
                zipResourceFile.addPatchFile(expansionFile);
            }
        }
        return zipResourceFile;
    }
}
