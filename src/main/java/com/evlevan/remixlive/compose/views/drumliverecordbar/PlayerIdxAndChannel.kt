package com.evlevan.remixlive.compose.views.drumliverecordbar

/**
 * Key of the notes of one player in a drum sequence: the player's index and the mixer channel
 * whose colour its notes take.
 */
data class PlayerIdxAndChannel(val playerIdx: Int, val channelIdx: Int)
