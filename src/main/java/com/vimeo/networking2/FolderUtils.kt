@file:JvmName("FolderUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.SlackLanguagePreferenceType
import com.vimeo.networking2.enums.SlackUserPreferenceType

/**
 * Helper for deserializing the raw slack language value to the [SlackLanguagePreferenceType] enum.
 *
 * @return [SlackLanguagePreferenceType] using the raw value from the API
 */
val Folder.slackLanguagePreferenceType: SlackLanguagePreferenceType
    get() = SlackLanguagePreferenceType.values().firstOrNull { it.value == slackLanguagePreference }
        ?: SlackLanguagePreferenceType.UNKNOWN


/**
 * Helper for deserializing the raw slack user type value to the [SlackUserPreferenceType] enum.
 *
 * @return [SlackUserPreferenceType] using the raw value from the API
 */
val Folder.slackUserPreferenceType: SlackUserPreferenceType
    get() = SlackUserPreferenceType.values().firstOrNull { it.value == slackUserPreference }
        ?: SlackUserPreferenceType.UNKNOWN
