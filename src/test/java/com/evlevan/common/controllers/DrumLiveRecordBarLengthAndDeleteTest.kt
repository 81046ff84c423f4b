/*
 * Drives the drum live record bar's options menu: switches the sequence length from 4 to 8 beats
 * and checks it in the engine, then cancels one delete and confirms another, checking the
 * sequence's sample id each time.
 */
package com.evlevan.common.controllers

import com.evlevan.common.controllers.ComposeScreens.click
import com.evlevan.common.nativeInterface.RLEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The sequence length from the record bar's menu, then deleting the sequence after its confirmation. */
class DrumLiveRecordBarLengthAndDeleteTest : SequencingScreenTest() {

    @Test
    fun lengthensThenDeletesTheSequenceOnceConfirmed() {
        click("Record bar options")
        click("4 beats")
        click("8 beats")
        assertEquals(8.0, RLEngine.instance!!.getSequenceLengthInBeats(sequencePlayer), 0.0)

        click("Record bar options")
        click("Delete sequence")
        click("Cancel")
        // Cancel keeps the sample id that the confirmed delete below turns to -1.
        assertNotEquals(-1L, sequenceInfo()!!.sampleId)

        click("Record bar options")
        click("Delete sequence")
        click("Delete")
        TestProjects.awaitTrue { sequenceInfo()!!.sampleId == -1L }
    }
}
