/*
 * Drives the step sequencer's bar menu through the UI and checks the engine after each action. The
 * test sets the record length from 4 to 8 beats, records two notes and opens the sequence editor.
 * It then taps the board to duplicate one bar and to delete another. After each action it checks
 * the sequence length in beats and the sorted note start times. tapBoard finds the board by
 * reading the bounds of the Play and Undo loop buttons.
 */
package com.evlevan.common.controllers

import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evlevan.common.controllers.ComposeScreens.click
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.remixlive.R
import com.evlevan.remixlive.fragments.RemixliveHorizontalEditFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** A tap on a bar of the step sequencer's board opens its menu: the bar is duplicated, then deleted. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StepSequencerBarsTest : SequencingScreenTest() {

    /**
     * Sorted so the assertions don't depend on the order in which notes() lists the notes.
     */
    private fun starts() = notes().map { it.eventStart }.sorted()

    /** Taps the step sequencer's board (between its play and undo buttons) at that share of its width. */
    private fun tapBoard(share: Float) {
        // The bar view is looked up again on every tap, from the fragment tagged edit_fragment.
        val bar = (activity.supportFragmentManager.findFragmentByTag("edit_fragment") as RemixliveHorizontalEditFragment)
            .requireView().findViewById<View>(R.id.compose_drum_live_step_sequencer_bar)
        fun bounds(label: String) = ComposeScreens.nodesIn(bar).first {
            it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
        }.boundsInRoot
        val left = bounds("Play").right
        val right = bounds("Undo loop").left
        // Example: if Play ends at x = 100 and Undo loop starts at x = 500, a share of 0.75 taps
        // at 100 + 400 × 0.75 = 400.
        val x = left + (right - left) * share
        // The tap height is the vertical centre of the Play button.
        ComposeScreens.tap(bar, x, bounds("Play").center.y)
    }

    @Test
    fun duplicatesThenDeletesABar() {
        click("Record bar options")
        click("4 beats")
        click("8 beats")
        recordNotesAt(100, 2100)
        click("Record bar options")
        click("Edit sequence")

        // The assertions expect the bar holding the note at 2100 to be copied once, 2000 later, so
        // the sequence grows from 8 to 12 beats.
        tapBoard(0.75f)
        click("Duplicate")
        assertEquals(12.0, RLEngine.instance!!.getSequenceLengthInBeats(sequencePlayer), 0.0)
        assertEquals(listOf(100, 2100, 4100), starts())

        // A tap near the board's left edge, at 0.1 of its width. After the delete, the expected
        // starts are the ones from before the duplicate.
        tapBoard(0.1f)
        click("Delete")
        assertEquals(8.0, RLEngine.instance!!.getSequenceLengthInBeats(sequencePlayer), 0.0)
        assertEquals(listOf(100, 2100), starts())
    }
}
