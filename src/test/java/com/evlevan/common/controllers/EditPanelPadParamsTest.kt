package com.evlevan.common.controllers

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

        viewIn<MvSlider>(params, R.id.gain_slider).slideTo(0.5f)
        viewIn<RemixliveKnobView>(params, R.id.pan_knob).turnTo(0.25f)
        viewIn<RemixliveKnobView>(params, R.id.transpose_knob).turnTo(0.75f)
        TestProjects.awaitTrue { padInfo()!!.pitch == 6 }
        viewIn<View>(params, R.id.plus_btn).performClick()
        viewIn<View>(params, R.id.one_shot_btn).performClick()
        TestProjects.awaitTrue { padInfo()!!.playModeId == 1 && padInfo()!!.pitch == 7 }
        assertEquals(0.3774f, padInfo()!!.gain, 0.001f)
        assertEquals(0.25f, padInfo()!!.pan, 0.001f)
        assertEquals(true, viewIn<View>(params, R.id.one_shot_btn).isSelected)
    }
}
