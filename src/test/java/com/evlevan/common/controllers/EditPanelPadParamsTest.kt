package com.evlevan.common.controllers

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.evlevan.common.widgets.MvSlider
import com.evlevan.remixlive.R
import com.evlevan.remixlive.widget.RemixliveKnobView
import org.junit.Assert.assertEquals
import org.junit.Test

/** The pad parameters panel: gain, pan, pitch and the one-shot play mode, read back from the engine. */
class EditPanelPadParamsTest : EditPanelScreenTest() {

    private val params = "Pad_params_fragment"

    @Test
    fun setsGainPanPitchAndPlayMode() {
        editView<View>(R.id.edit_pad_params_btn).performClick()
        ComposeScreens.frames()

        // The fader starts at 0 dB (position 0.75): a drag down a quarter of its height to 0.5,
        // then up an eighth to 0.625, with the engine's callbacks between the finger's moves.
        val fader = viewIn<MvSlider>(params, R.id.gain_slider)
        drag(fader, 0f, fader.height / 4f)
        assertEquals(0.3774f, padInfo()!!.gain, 0.001f)
        drag(fader, fader.height / 4f, fader.height / 8f)
        assertEquals(0.6454f, padInfo()!!.gain, 0.001f)
        viewIn<RemixliveKnobView>(params, R.id.pan_knob).turnTo(0.25f)
        viewIn<RemixliveKnobView>(params, R.id.transpose_knob).turnTo(0.75f)
        TestProjects.awaitTrue { padInfo()!!.pitch == 6 }
        viewIn<View>(params, R.id.plus_btn).performClick()
        viewIn<View>(params, R.id.one_shot_btn).performClick()
        TestProjects.awaitTrue { padInfo()!!.playModeId == 1 && padInfo()!!.pitch == 7 }
        assertEquals(0.25f, padInfo()!!.pan, 0.001f)
        assertEquals(true, viewIn<View>(params, R.id.one_shot_btn).isSelected)
    }

    /** A finger on the view from y `from` to y `to` in four moves, with frames between them. */
    private fun drag(view: View, from: Float, to: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, from, 0))
        for (i in 1..4) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5f, from + (to - from) * i / 4, 0))
            ComposeScreens.frames(2)
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, to, 0))
        ComposeScreens.frames()
    }
}
