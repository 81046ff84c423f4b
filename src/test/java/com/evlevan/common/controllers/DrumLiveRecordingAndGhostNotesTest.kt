package com.evlevan.common.controllers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import com.evlevan.common.controllers.ComposeScreens.click
import com.evlevan.remixlive.R
import com.evlevan.remixlive.widget.RemixlivePadsLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Drum pads played under the drum live bars: out of recording they leave ghost notes, which the bar
 * clears or validates; a recording started from the bar's sequence pad choice takes them as notes until
 * the bar stops it.
 */
class DrumLiveRecordingAndGhostNotesTest : SequencingScreenTest() {

    override fun prepareProject(projectId: Long) {
        TestProjects.putSampleOnPad(context.contentResolver, projectId, PackController.GRID_DRUM_TYPE, 0, 0, TestProjects.newUserSample(context, "Kick"))
    }

    private fun tapPad() {
        val pad = activity.findViewById<RemixlivePadsLayout>(R.id.pads_layout).getPadAt(0)!!
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pad.width / 2f, pad.height / 2f, 0))
        }
        ComposeScreens.frames()
    }

    /** Draws the screen, as display frames do: the pad choice's view animation ends when drawn. */
    private fun drawUntil(condition: () -> Boolean) {
        val screen = activity.window.decorView
        repeat(100) {
            if (condition()) return
            ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis())
            screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
            ComposeScreens.frames(1)
        }
        assertTrue(condition())
    }

    @Test
    fun ghostNotesAreClearedThenARecordingTakesTheDrumPads() {
        tapPad()
        assertEquals(listOf(true), notes().map { it.isGhost })
        click("Step sequencer clear")
        assertEquals(0, notes().size)

        // The record bar's first button, the sequence pad choice, has no label: it is the one before Play.
        ComposeScreens.clickBefore("Play")
        val sequencePad = activity.findViewById<RemixlivePadsLayout>(R.id.pads_layout).getPadAt(0)!!
        val now = SystemClock.uptimeMillis()
        sequencePad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        drawUntil { packController.isInPadRecording }
        assertEquals(sequencePlayer, packController.currentPlayerIdxRecording)
        assertEquals(PackController.GRID_DRUM_TYPE, packController.currentGridTypeData.value)

        // Two taps a beat (500 ms at 120 BPM) apart: the frames after a tap take 120 ms.
        tapPad()
        ShadowSystemClock.advanceBy(Duration.ofMillis(380))
        tapPad()
        click("Stop")
        assertFalse(packController.isInPadRecording)
        val starts = notes().map { it.eventStart }.sorted()
        assertEquals(listOf(500), starts.zipWithNext { a, b -> b - a })
        assertFalse(notes().any { it.isGhost })
        TestProjects.awaitTrue { sequenceInfo()?.name?.startsWith("Pattern") == true }

        // Played again, the pad leaves a ghost note, which the bar's validate keeps in the sequence.
        tapPad()
        assertEquals(1, notes().count { it.isGhost })
        click("Step sequencer validate")
        assertEquals(3, notes().size)
        assertFalse(notes().any { it.isGhost })
    }
}
