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
    val root: File = Files.createTempDirectory("store").toFile()
    val server = ResourceServer(root, 0)

    init {
        catalogue?.let { file("inapplistdef.json").writeText(it.toString()) }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(StoreJSON.RESOURCE_SERVER_BASE_URL_KEY, server.baseUrl).commit()
        // a fresh catalogue cache for this test
        ReflectionHelpers.setStaticField(StoreJSON::class.java, "instance", null)
        StoreJSON.createInstance(context)
    }

    fun file(path: String): File = File(root, path).also { it.parentFile?.mkdirs() }

    fun stop() = server.stop()

    companion object {
        const val FREE_PACK = "com.example.pack.free"
        const val PAID_PACK = "com.example.pack.paid"
        const val BUNDLE = "com.example.bundle"
        const val FEATURE = "com.example.feature"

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
                .put(product(FEATURE, "feature", "Super Feature").put("video", "https://player.example/video/1")))
            .put("sections", JSONArray()
                .put(JSONObject().put("id", "bundles").put("title", "Bundles").put("active", 1).put("criteria", "isBundle"))
                .put(JSONObject().put("id", "features").put("title", "Features").put("active", 1).put("criteria", "isFeature")))

        /** Runs the main looper, with the clock moving on, until done() or 10 s of real time. */
        fun runUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
        }
    }
}
