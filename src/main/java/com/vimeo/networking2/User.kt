package com.vimeo.networking2

/**
 * Placeholder for the User model: only the content filters that UserUtils reads.
 */
data class User(
    val contentFilters: List<String>? = null
)
