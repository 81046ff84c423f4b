package com.evlevan.common.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.preference.PreferenceManager
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the store catalogue JSON ({ "inapp": [...], "sections": [...], "genres": [...] }) once
 * and hands it to every caller. Paths inside the catalogue (artwork, pack archives) are relative to
 * the resource server base url.
 *
 * The resource server itself is an outside service that is not available here. Its base url is a
 * setting: the default SharedPreferences string RESOURCE_SERVER_BASE_URL_KEY, by default the
 * stand-in resource server (stubs/) started by hand on this machine, so a test or a local start
 * can point it at a server of its own.
 *
 * Process-wide singleton: createInstance must run before getInstance returns an instance.
 */
class StoreJSON private constructor(applicationContext: Context) {

    companion object {
        const val RESOURCE_SERVER_BASE_URL_KEY = "resource_server_base_url"
        private const val DEFAULT_RESOURCE_SERVER_BASE_URL = "http://127.0.0.1:8080/"
        private const val STORE_JSON_PATH = "inapplistdef.json"

        private var instance: StoreJSON? = null

        @JvmStatic
        fun getInstance(): StoreJSON? = instance

        @JvmStatic
        fun createInstance(applicationContext: Context) {
            if (instance == null) {
                instance = StoreJSON(applicationContext.applicationContext)
            }
        }

        /**
         * Base url that the catalogue's relative paths are appended to (ends with "/"). Null while
         * there is no instance.
         */
        @JvmStatic
        fun getResourceServerBaseUrl(): String? = instance?.resourceServerBaseUrl()
    }

    private val appContext: Context = applicationContext

    private fun resourceServerBaseUrl(): String =
        PreferenceManager.getDefaultSharedPreferences(appContext)
            .getString(RESOURCE_SERVER_BASE_URL_KEY, null) ?: DEFAULT_RESOURCE_SERVER_BASE_URL

    private val mainHandler = Handler(Looper.getMainLooper())

    private var storeJSON: JSONObject? = null
    private val pendingCallbacks = mutableListOf<(JSONObject?) -> Unit>()

    /**
     * Calls callback on the main thread with the catalogue, or with null when it could not be
     * fetched. The catalogue is fetched (HTTP GET on a worker thread) on the first request and kept
     * afterwards; a failed fetch is tried again on the next request.
     */
    fun requestJSONStore(callback: (JSONObject?) -> Unit) {
        storeJSON?.let {
            callback(it)
            return
        }
        synchronized(pendingCallbacks) {
            pendingCallbacks.add(callback)
            // a request is already on its way
            if (pendingCallbacks.size > 1) return
        }

        val url = resourceServerBaseUrl() + STORE_JSON_PATH
        Thread {
            val json = try {
                fetchJSON(url)
            } catch (e: IOException) {
                Log.w("StoreJSON", "Store catalogue not fetched from $url", e)
                null
            } catch (e: JSONException) {
                Log.w("StoreJSON", "Store catalogue at $url is not JSON", e)
                null
            }
            mainHandler.post {
                if (json != null) storeJSON = json
                dispatch(json)
            }
        }.start()
    }

    private fun fetchJSON(url: String): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            // A status other than 2xx makes inputStream throw an IOException.
            val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            return JSONObject(body)
        } finally {
            connection.disconnect()
        }
    }

    private fun dispatch(json: JSONObject?) {
        val callbacks = synchronized(pendingCallbacks) {
            pendingCallbacks.toList().also { pendingCallbacks.clear() }
        }
        callbacks.forEach { it(json) }
    }
}
