/*
 * Shows a row of velocity sliders, one for each note that the focused drum pad plays in the
 * sequence selected in the sequence grid. The notes sit in a Compose state, so each assignment in
 * refreshNotes redraws the row. Moving a slider writes the new velocity to the engine and then
 * reloads the notes. The list is also reloaded on start, when the fragment is shown again and when
 * the drum pad changes.
 */
package com.evlevan.remixlive.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.evlevan.common.controllers.PackController
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.NoteItem
import com.evlevan.remixlive.compose.components.FillSlider
import com.evlevan.remixlive.compose.theme.RemixLiveTheme

/**
 * The sequence panel's slider board: one velocity slider per note of the focused drum pad in the
 * selected sequence (the selected pad of the sequences grid), in time order.
 */
class SequenceSliderBoardFragment : Fragment() {

    /**
     * Pad index in the drum grid; refreshNotes converts it to a player index to pick that pad's
     * notes.
     */
    private var drumPadIdx = 0
    private val notes = mutableStateOf<List<NoteItem>>(emptyList())

    /**
     * Recomputed on every read, so it follows the sequence grid's current selection; with no
     * controller or selection it uses pad 0.
     */
    private val sequencePlayer: Int
        get() = RLPlayer.playerIndexFromPadIndex(
            PackController.GRID_SEQUENCE_TYPE,
            PackController.instance?.getPadIndexSelectionLiveDataFor(PackController.GRID_SEQUENCE_TYPE)?.value ?: 0
        )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setContent {
                RemixLiveTheme {
                    Row(Modifier.fillMaxSize().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        notes.value.forEach { note ->
                            FillSlider(Modifier.width(24.dp).fillMaxHeight(), note.velocity) { velocity ->
                                RLEngine.instance?.setNoteItemVelocityFromSequence(sequencePlayer, note.id, velocity)
                                // Reloads from the engine so the slider shows the value the engine
                                // stored, not just the dragged one.
                                refreshNotes()
                            }
                        }
                    }
                }
            }
        }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads when shown again, because the sequence may have changed while this was hidden.
        if (!hidden) refreshNotes()
    }

    override fun onStart() {
        super.onStart()
        refreshNotes()
    }

    fun onDrumPadIndexChanged(newDrumPadIdx: Int) {
        drumPadIdx = newDrumPadIdx
        refreshNotes()
    }

    private fun refreshNotes() {
        val drumPlayer = RLPlayer.playerIndexFromPadIndex(PackController.GRID_DRUM_TYPE, drumPadIdx)
        // Keeps only notes played by the drum pad's player, sorted by eventStart so the sliders
        // run left to right in time; without an engine the board is empty.
        notes.value = RLEngine.instance?.getNoteItemArray(sequencePlayer, false)
            ?.filter { it.playerIdx == drumPlayer }?.sortedBy { it.eventStart } ?: emptyList()
    }
}
