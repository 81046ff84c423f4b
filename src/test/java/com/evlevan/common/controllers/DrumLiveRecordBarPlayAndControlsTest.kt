/*
 * Checks the record bar's Play and Stop against the engine's player state, then listens to two
 * engine parameters through EngineValues while the options menu sets record velocity with the
 * first slider and a 1/8 roll; the asserts read what the callbacks stored.
 */
package com.evlevan.common.controllers

import com.evlevan.common.controllers.ComposeScreens.click
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Playing and stopping the sequence from the record bar; the velocity and roll control bars. */
class DrumLiveRecordBarPlayAndControlsTest : SequencingScreenTest() {

    /** Reads back what the engine notifies. */
    class EngineValues {
        /**
         * Both start at -1, so an assert fails if no notification arrived.
         */
        var velocity = -1f
        var repeat = -1f
        fun velocity(value: Float) { velocity = value }
        fun repeat(value: Float) { repeat = value }
    }

    @Test
    fun playsStopsAndSetsVelocityAndRoll() {
        click("Play")
        assertEquals(RLPlayer.PLAYER_ON, RLEngine.instance!!.players.getPlayerState(sequencePlayer))
        click("Stop")
        assertEquals(RLPlayer.PLAYER_OFF, RLEngine.instance!!.players.getPlayerState(sequencePlayer))

        val values = EngineValues()
        // The string names the EngineValues method that receives this parameter's value.
        RLEngine.instance!!.registerListener(RLEngine.ListenableParam._RECORD_VELOCITY, "velocity", values)
        RLEngine.instance!!.registerListener(RLEngine.ListenableParam._DRUM_REPEAT_IN_BEATS, "repeat", values)
        click("Record bar options")
        click("Record")
        click("Velocity")
        assertTrue(ComposeScreens.has("Vel"))
        ComposeScreens.setFirstSlider(0.5f)
        assertEquals(0.5f, values.velocity, 0f)

        click("Record bar options")
        click("Velocity")
        click("Roll")
        click("1/8")
        // A 1/8 note is half a beat, hence 0.5 in beats.
        assertEquals(0.5f, values.repeat, 0f)
    }
}
