/*
 * Maps each pack producer kind to a display string resource and an integer code.
 */
package com.evlevan.remixlive.compose.views.store

import com.evlevan.remixlive.R

enum class PackProducerType(val nameRes: Int, val producerType: Int) {
    Remixlive(R.string.app_name, 0),
    Artists(R.string.artists, 1),
    Studios(R.string.studios, 2),
}
