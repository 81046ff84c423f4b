package com.vimeo.networking2

/**
 * Placeholder for the Folder model: only the Slack preferences that FolderUtils reads.
 */
data class Folder(
    val slackLanguagePreference: String? = null,
    val slackUserPreference: String? = null
)
