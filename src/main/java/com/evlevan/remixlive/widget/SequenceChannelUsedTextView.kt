/*
 * Turns a sequence's notes into one line of channel numbers, replacing the text on each call.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.evlevan.common.controllers.PackController
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.NoteItem

/** Lists the mixer channels (1-based) that a sequence's notes play on. */
class SequenceChannelUsedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setNoteItemsInSequence(noteItems: List<NoteItem>?) {
        // A null list gives empty text. Duplicates are dropped before sorting, so if colIndex
        // returns 2, 0 and 2, the text is "1 3".
        text = noteItems.orEmpty().map { RLPlayer.colIndex(PackController.GRID_DRUM_TYPE, it.playerIdx) + 1 }.distinct().sorted().joinToString(" ")
    }
}
