/*
 * Serves a store catalogue and its files to the app from a temporary folder. The constructor
 * writes inapplistdef.json, unless catalogue is null, and stores the server's base URL under
 * StoreJSON's preference key. It then clears StoreJSON's singleton and creates a new one. Tests
 * add archives with file and writePackZip, wait for main-looper work with runUntil, finish
 * enqueued downloads with completeDownload, and call stop at the end. defaultCatalogue has two
 * listable packs, a bundle of both, a feature, a bundles section and a features section, and two
 * packs limited by min_app_version and max_app_version.
 */
package com.evlevan.remixlive.store

import android.content.Context
import android.os.Looper
import androidx.preference.PreferenceManager
import com.evlevan.common.utils.StoreJSON
import com.evlevan.standin.ResourceServer
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The tests' store: a catalogue in InAppLoader's format, served with its files by the stand-in
 * resource server from a temporary folder; the app's base-URL setting points at it.
 */
class StoreServer(context: Context, catalogue: JSONObject? = defaultCatalogue()) {
    /**
     * A new folder for each instance; stop does not delete it.
     */
    val root: File = Files.createTempDirectory("store").toFile()
    val server = ResourceServer(root, 0)

    init {
        // With a null catalogue no catalogue file exists, which the error-state test relies on.
        catalogue?.let { file("inapplistdef.json").writeText(it.toString()) }
        // commit rather than apply writes the URL before StoreJSON is rebuilt below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(StoreJSON.RESOURCE_SERVER_BASE_URL_KEY, server.baseUrl).commit()
        // a fresh catalogue cache for this test
        ReflectionHelpers.setStaticField(StoreJSON::class.java, "instance", null)
        // Runs after the static field is cleared, so the new instance is built for this test's
        // server and preference.
        StoreJSON.createInstance(context)
    }

    /**
     * Creates only the parent folders; the caller writes the file itself.
     */
    fun file(path: String): File = File(root, path).also { it.parentFile?.mkdirs() }

    fun stop() = server.stop()

    companion object {
        // The skus are the catalogue's inapplink values, which cards expose as inAppDesc.sku.
        const val FREE_PACK = "com.example.pack.free"
        const val PAID_PACK = "com.example.pack.paid"
        const val BUNDLE = "com.example.bundle"
        const val FEATURE = "com.example.feature"

        // Every product's description is "About " plus its name, which the bundle test expects row
        // by row.
        private fun product(sku: String, type: String, name: String) = JSONObject()
            .put("inapplink", sku).put("type", type).put("name", name).put("description", "About $name")

        fun defaultCatalogue(): JSONObject = JSONObject()
            .put("inapp", JSONArray()
                .put(product(FREE_PACK, "pack", "Free Beats").put("category", 1).put("packtype", 0)
                    .put("discount", 100).put("date creation", "2026/02/01").put("logo", "art/free.png")
                    .put("preview", "previews/free.mp3").put("resourcelink", "packs/free.zip"))
                .put(product(PAID_PACK, "pack", "Paid Grooves").put("category", 2).put("packtype", 1)
                    .put("date creation", "2026/01/01").put("resourcelink", "packs/paid.zip"))
                .put(product(BUNDLE, "bundle", "Both Packs").put("inapps", JSONArray().put(FREE_PACK).put(PAID_PACK)))
                .put(product(FEATURE, "feature", "Super Feature").put("video", "https://player.example/video/1"))
                // not for this app's version (7.6.3): never listed
                .put(product("com.example.pack.future", "pack", "Future").put("min_app_version", "7.10"))
                .put(product("com.example.pack.past", "pack", "Past").put("max_app_version", "7.6.2")))
            .put("sections", JSONArray()
                .put(JSONObject().put("id", "bundles").put("title", "Bundles").put("active", 1).put("criteria", "isBundle"))
                .put(JSONObject().put("id", "features").put("title", "Features").put("active", 1).put("criteria", "isFeature")))

        /** Runs the main looper, with the clock moving on, until done() or 10 s of real time. */
        fun runUntil(done: () -> Boolean) {
            // The deadline is wall-clock time, not the looper's clock, so tasks scheduled far
            // ahead on the looper cannot end the wait early.
            val end = System.currentTimeMillis() + 10000
            while (!done()) {
                // Throws IllegalStateException("timed out") once 10 s pass with done() still
                // false.
                check(System.currentTimeMillis() < end) { "timed out" }
                // Moves the paused main looper's clock on by 50 ms, running every task due by
                // then.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                // The sleep gives real background threads, such as HTTP fetches, time to post
                // their results before the next check.
                Thread.sleep(20)
            }
        }
    }
}

/** A pack archive as the store serves it (PacksManager's format and password). */
fun writePackZip(file: File, name: String, productId: String) {
    // productId ties the archive to its sku, and samples and sessions name files packed below.
    val pack = JSONObject().put("name", name).put("author", "Tester").put("bpm", 120.0).put("quantize", 4.0)
        .put("version", 1).put("productId", productId)
        .put("samples", JSONArray().put("kick.wav")).put("sessions", JSONArray().put("Session8x6.json"))
    val pad = JSONObject().put("col", 0).put("line", 0).put("gain", 0.8).put("playMode", 0).put("quantize", 1.0)
        .put("reverse", 0).put("pan", 0.5).put("sampleName", "kick.wav")
    // An 8 by 6 session, matching the Session8x6.json file name listed in the pack.
    val session = JSONObject().put("column_number", 8).put("row_number", 6).put("effect_name", "DELAY")
        .put("effect_x", 0.0).put("effect_y", 0.0).put("effect_lock", false).put("tracks", JSONArray())
        .put("grids", JSONArray().put(JSONObject().put("grid_type", 0).put("pads", JSONArray().put(pad))))
    val kick = JSONObject().put("displayName", "Kick").put("duration", 500.0).put("bpm", 120.0).put("beats", 1.0)
        .put("type", "drum").put("instrumentId", 0).put("start", 0.0).put("end", 1.0).put("attack", 0.0)
        .put("decay", 0.5).put("sustain", 1.0).put("releas", 0.0)
    // The pack file is named after the pack, and the sample is 128 zero bytes; every entry uses
    // the fixed password passed here.
    zipEntries(file, "1HnFpLpMIX", mapOf(
        "$name.json" to pack.toString().toByteArray(), "Session8x6.json" to session.toString().toByteArray(),
        "samples/kick.json" to kick.toString().toByteArray(), "samples/kick.wav" to ByteArray(128)))
}

fun zipEntries(file: File, password: String, entries: Map<String, ByteArray>) {
    // Opens or creates the archive at file, with the password used for the entries added below.
    val zip = net.lingala.zip4j.ZipFile(file, password.toCharArray())
    for ((name, content) in entries) {
        val parameters = net.lingala.zip4j.model.ZipParameters()
        // Each entry gets its own parameters with standard zip encryption, so each entry is
        // encrypted.
        parameters.isEncryptFiles = true
        parameters.encryptionMethod = net.lingala.zip4j.model.enums.EncryptionMethod.ZIP_STANDARD
        parameters.fileNameInZip = name
        zip.addStream(content.inputStream(), parameters)
    }
}

/**
 * The system's part of a download that the app enqueued: fetches the requested URL (the stand-in
 * server) into the request's destination and reports it complete.
 */
fun completeDownload(context: Context, downloadId: Long) {
    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
    // The inner shadowOf gets the request the app enqueued; the outer one exposes its URI and
    // destination and lets its status be set. An unknown id fails here.
    val request = shadowOf(shadowOf(downloadManager).getRequest(downloadId))
    // The app's request must have set a file destination, or !! throws.
    val destination = File(request.destination.path!!)
    destination.parentFile?.mkdirs()
    // A real HTTP fetch from the server, copied into the destination with both streams closed
    // afterwards.
    java.net.URL(request.uri.toString()).openStream().use { input -> destination.outputStream().use { input.copyTo(it) } }
    // Marks the request successful before the broadcast, so a status query made on receiving it
    // sees success.
    request.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL)
    // The same broadcast the system sends when a download finishes, carrying the id the app got
    // when it enqueued.
    context.sendBroadcast(android.content.Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, downloadId))
}
