package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [PreferencesJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Preferences(
    val videos: VideosPreference? = null
)
