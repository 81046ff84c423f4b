/*
 * Records two notes off the grid, quantizes them from the options menu, undoes and redoes that,
 * then clears them, comparing the sorted note starts after each step.
 */
package com.evlevan.common.controllers

import com.evlevan.common.controllers.ComposeScreens.click
import org.junit.Assert.assertEquals
import org.junit.Test

/** Quantize, undo and redo, and clearing the notes, from the drum live record bar. */
class DrumLiveRecordBarQuantizeTest : SequencingScreenTest() {

    private fun starts() = notes().map { it.eventStart }.sorted()

    @Test
    fun quantizeThenUndoRedoThenClearTheNotes() {
        recordNotesAt(130, 620)
        click("Record bar options")
        click("Apply quantize")
        // 130 and 620 move to the nearest multiples of 125.
        assertEquals(listOf(125, 625), starts())

        click("Undo loop")
        assertEquals(listOf(130, 620), starts())
        click("Redo loop")
        assertEquals(listOf(125, 625), starts())

        click("Record bar options")
        click("Clear notes")
        assertEquals(emptyList<Int>(), starts())
    }
}
