package com.evlevan.remixlive.utils

import android.net.Uri
import com.evlevan.common.utils.StoreJSON

/**
 * URLs of the resource server's files. The server is the one of the store's base-URL setting
 * (StoreJSON), whatever host the caller names; without a StoreJSON there is none and the URL is
 * the bare path, which no download accepts.
 */
object ResourceServerUtils {

    /**
     * The file at path (its segments encoded) under the resource server's base URL. No signature
     * is added.
     */
    fun encodedAndSignedUrl(host: String, path: String): String {
        val base = StoreJSON.getResourceServerBaseUrl() ?: ""
        val encodedPath = path.trimStart('/').split("/").joinToString("/") { Uri.encode(it) }
        return base.trimEnd('/') + "/" + encodedPath
    }
}
