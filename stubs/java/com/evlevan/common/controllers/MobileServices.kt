package com.evlevan.common.controllers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

/**
 * Stand-in for the analytics / crash reporting / remote config wrapper. The real backend is an
 * outside service that is not available here, so this version has no backend: events, user
 * properties and crash keys are only kept in memory and written to the log, and remote config
 * answers with the backend's defaults (empty string, false).
 */
object MobileServices {

    private const val TAG = "MobileServices"

    object Crash {
        /**
         * Last value set for each custom key.
         */
        val keys: MutableMap<String, Any> = LinkedHashMap()

        fun logException(throwable: Throwable) {
            Log.w(TAG, "Crash report", throwable)
        }

        fun log(message: String) {
            Log.i(TAG, message)
        }

        fun setString(key: String, value: String?) {
            synchronized(keys) { keys[key] = value ?: "" }
        }

        fun setFloat(key: String, value: Float) {
            synchronized(keys) { keys[key] = value }
        }

        fun setBool(key: String, value: Boolean) {
            synchronized(keys) { keys[key] = value }
        }
    }

    object Analytics {

        /**
         * Names of the standard event parameters.
         */
        object StandardParams {
            val itemID = "item_id"
            val itemName = "item_name"
            val itemCategory = "item_category"
            val contentType = "content_type"
            val groupdId = "group_id"
            val method = "method"
        }

        /**
         * Events logged so far, oldest first.
         */
        val events: MutableList<Pair<String, Bundle?>> = ArrayList()

        /**
         * Last value set for each user property.
         */
        val userProperties: MutableMap<String, String?> = LinkedHashMap()

        fun logEvent(context: Context, eventName: String, params: Bundle?) {
            synchronized(events) { events.add(Pair(eventName, params)) }
            Log.i(TAG, "Event $eventName $params")
        }

        fun setUserProperty(context: Context, name: String, value: String?) {
            synchronized(userProperties) { userProperties[name] = value }
        }

        fun logScreenViewEvent(activity: Activity, screenName: String, screenClass: String?, params: Bundle?) {
            val screenParams = Bundle(params ?: Bundle()).apply {
                putString("screen_name", screenName)
                putString("screen_class", screenClass)
            }
            logEvent(activity, "screen_view", screenParams)
        }
    }

    object RemoteConfig {
        fun getString(key: String): String = ""

        fun getBoolean(key: String): Boolean = false
    }
}
