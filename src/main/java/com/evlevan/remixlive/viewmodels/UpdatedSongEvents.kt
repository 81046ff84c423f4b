package com.evlevan.remixlive.viewmodels

import com.evlevan.common.objects.NoteItem

/**
 * Song notes read from the engine: all of them, or only those changed since the last read.
 */
class UpdatedSongEvents(val isASubsetUpdate: Boolean, val notes: List<NoteItem>)
