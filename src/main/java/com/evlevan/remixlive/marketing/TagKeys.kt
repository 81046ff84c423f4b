/*
 * Adds the song-export key to TagKeys as an extension property.
 */
package com.evlevan.remixlive.marketing

import com.evlevan.common.marketing.TagKeys

val TagKeys.EXPORT_SONG: String
    get() = "export_song"
