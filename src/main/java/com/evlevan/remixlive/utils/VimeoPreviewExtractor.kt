/*
 * Finds and starts a product's video preview. launchVideoExtract takes the last path segment of
 * the video URL as the id, fetches that video's config from the resource server on a new thread,
 * and picks the widest file that has a link. The result is posted to the main thread. There,
 * unless cancel was called, it is stored in videoLink and loaded into the player, which is then
 * attached to the view. Read or parse failures are logged and nothing plays.
 */
package com.evlevan.remixlive.utils

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.evlevan.common.utils.StoreJSON
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.vimeo.networking2.DownloadableVideoFile
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

/**
 * Plays a product's video preview: reads the video's config (its files, a JSON list of
 * DownloadableVideoFile) from the resource server at "video/ID/config", ID being the last
 * segment of the video URL, and plays the widest file that has a link in the player.
 */
class VimeoPreviewExtractor(
    context: Context,
    private val playerView: PlayerView?,
    private val exoPlayer: SimpleExoPlayer?
) {
    /**
     * Carries the result back to the main thread, where the player and the view are touched.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Written by cancel and read on the main thread before playing. Cancelling does not stop a
     * fetch already running; it only discards that fetch's result.
     */
    @Volatile
    private var cancelled = false

    /** The link being played, once the config is read. */
    var videoLink: String? = null
        private set

    fun launchVideoExtract(videoUrl: String?) {
        val id = Uri.parse(videoUrl ?: return).lastPathSegment ?: return
        val base = StoreJSON.getResourceServerBaseUrl() ?: return
        Thread {
            val link = try {
                // Files without a link are dropped and a missing width counts as 0, so among
                // widths 640, null and 1920 the 1920 file is chosen. An empty list leaves link
                // null.
                readFiles("${base.trimEnd('/')}/video/${Uri.encode(id)}/config")
                    .filter { !it.link.isNullOrEmpty() }
                    .maxByOrNull { it.width ?: 0 }?.link
            } catch (e: IOException) {
                Log.w("VimeoPreviewExtractor", "Video config not read for $videoUrl", e)
                null
            } catch (e: JsonDataException) {
                Log.w("VimeoPreviewExtractor", "Video config not read for $videoUrl", e)
                null
            }
            mainHandler.post {
                if (cancelled || link == null) return@post
                videoLink = link
                exoPlayer?.setMediaItem(MediaItem.fromUri(link))
                exoPlayer?.prepare()
                exoPlayer?.playWhenReady = true
                playerView?.player = exoPlayer
            }
        }.start()
    }

    fun cancel() {
        cancelled = true
    }

    /**
     * Reads the whole body as UTF-8 and parses it as a JSON array, and a JSON null gives an empty
     * list. An HTTP error status makes inputStream throw IOException, which the caller catches.
     */
    private fun readFiles(url: String): List<DownloadableVideoFile> {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            return filesAdapter.fromJson(body) ?: emptyList()
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        /** Link expiry times come as epoch seconds. */
        val dateAdapter = object : JsonAdapter<Date>() {
            // A JSON null stays null; a number is read as seconds, e.g. 1700000000 becomes
            // Date(1700000000000).
            override fun fromJson(reader: JsonReader): Date? =
                if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else Date(reader.nextLong() * 1000)

            override fun toJson(writer: JsonWriter, value: Date?) {
                if (value == null) writer.nullValue() else writer.value(value.time / 1000)
            }
        }

        /**
         * Registering dateAdapter for Date makes any Date in the parsed files read as epoch
         * seconds.
         */
        val filesAdapter: JsonAdapter<List<DownloadableVideoFile>> = Moshi.Builder()
            .add(Date::class.java, dateAdapter).build()
            .adapter(Types.newParameterizedType(List::class.java, DownloadableVideoFile::class.java))
    }
}
