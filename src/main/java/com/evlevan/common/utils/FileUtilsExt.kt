package com.evlevan.common.utils

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * File helpers written in Kotlin. Java callers reach them through FileUtilsExt.INSTANCE.
 */
object FileUtilsExt {

    /**
     * Opens a file bundled in the app's assets ("OBB:" paths without their prefix). Returns null
     * when the asset cannot be opened.
     */
    fun openAssetInputStream(context: Context, assetPath: String): InputStream? {
        return try {
            context.assets.open(assetPath)
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Number to append as " (n)" so that "name.extension" (extension without its dot) gets a free
     * name in dir: 0 when "name.extension" itself is free, otherwise the smallest n from 1 up for
     * which "name (n).extension" does not exist.
     */
    fun findIncrementForFile(dir: File, name: String, extension: String): Int {
        if (!File(dir, "$name.$extension").exists()) return 0
        var increment = 1
        while (File(dir, "$name ($increment).$extension").exists()) {
            increment++
        }
        return increment
    }
}
