package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [PublishJobDestinationsJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class PublishJobDestinations(
    val facebook: PublishJobDestination? = null,
    @Json(name = "youtube")
    val youTube: PublishJobDestination? = null,
    @Json(name = "linkedin")
    val linkedIn: PublishJobDestination? = null,
    val twitter: PublishJobDestination? = null
)
