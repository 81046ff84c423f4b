package com.evlevan.remixlive.widget

import android.content.Context
import android.view.View

/** The layer over the song's rows shown while a track is dragged onto the song. */
class SongSequenceContextualOverlay(context: Context) : View(context)
