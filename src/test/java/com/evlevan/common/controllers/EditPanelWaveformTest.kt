package com.evlevan.common.controllers

import android.os.SystemClock
import android.view.MotionEvent
import com.evlevan.common.widgets.BpmWheelView
import com.evlevan.remixlive.R
import com.evlevan.remixlive.widget.RemixliveKnobView
import com.evlevan.remixlive.widget.RemixliveWaveformWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The waveform panel: cut points, fades and tempo nudge, refused while unpaid. */
class EditPanelWaveformTest : EditPanelScreenTest() {

    private val waveform = "Pad_waveform_fragment"

    @Test
    fun cutPointsFadesAndTempoAreRefusedUnpaidThenSetOncePaid() {
        val window = viewIn<RemixliveWaveformWindow>(waveform, R.id.waveform_window)
        val fadeIn = viewIn<RemixliveKnobView>(waveform, R.id.fade_in_knob)
        val wheel = viewIn<BpmWheelView>(waveform, R.id.bpm_wheel_view)
        window.setSnappedToGrid(false)

        window.dragRuleTo(true, 250f)
        val now = SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        ComposeScreens.frames()
        assertEquals(0f, padInfo()!!.cutStart, 0f)
        assertEquals(120f, padInfo()!!.bpm, 0f)
        assertNotNull("the purchase popup", ShadowDialog.getLatestDialog())

        reportPurchase("com.evlevan.livepad.advancedsampleediting")
        window.dragRuleTo(true, 250f)
        window.dragRuleTo(false, 750f)
        fadeIn.turnTo(0.5f)
        wheel.turnNotch(true)
        TestProjects.awaitTrue { padInfo()!!.bpm == 121f }
        assertEquals(0.25f, padInfo()!!.cutStart, 0.001f)
        assertEquals(0.75f, padInfo()!!.cutEnd, 0.001f)
        assertEquals(2500f, padInfo()!!.padFadeIn, 0.5f)
    }
}
