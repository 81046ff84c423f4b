package com.vimeo.networking2

/**
 * Placeholder for the Play model: only the play status that PlayUtils reads.
 */
data class Play(
    val videoPlayStatus: String? = null
)
