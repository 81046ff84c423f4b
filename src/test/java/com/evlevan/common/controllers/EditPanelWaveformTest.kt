package com.evlevan.common.controllers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.evlevan.common.widgets.BpmWheelView
import com.evlevan.remixlive.R
import com.evlevan.remixlive.widget.RemixliveKnobView
import com.evlevan.remixlive.widget.RemixliveStreamingWaveform
import com.evlevan.remixlive.widget.RemixliveWaveformWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The waveform panel on a landscape screen (the panel's buttons wrap below the waveform): the sample's
 * peaks drawn, then cut points, fades and tempo (its page opened by a tap), refused while unpaid.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class EditPanelWaveformTest : EditPanelScreenTest() {

    private val waveform = "Pad_waveform_fragment"

    // The sample's first half at half scale, its second half silent: the waveform draws the first
    // half's peaks and a flat line after it.
    override val sampleData = ByteArray(44100) { i -> if (i % 2 == 1) 0x40 else 0 }

    @Test
    fun drawsItsPeaksThenCutPointsFadesAndTempoAreRefusedUnpaidThenSetOncePaid() {
        // The panel opens on the fade page with its 200 ms switch: it ends before a mode button is tapped.
        ComposeScreens.frames(12)
        val peaks = viewIn<RemixliveStreamingWaveform>(waveform, R.id.waveform)
        val drawn = Bitmap.createBitmap(peaks.width, peaks.height, Bitmap.Config.ARGB_8888)
        // The tiles are drawn in the background: draws the view again until the first half shows.
        fun pixelAt(x: Int) = drawn.apply { eraseColor(0); peaks.draw(Canvas(this)) }.getPixel(x, peaks.height * 3 / 8)
        TestProjects.awaitTrue { ComposeScreens.frames(1); pixelAt(peaks.width / 4) != 0 }
        assertEquals(0, pixelAt(peaks.width * 3 / 4))

        val window = viewIn<RemixliveWaveformWindow>(waveform, R.id.waveform_window)
        val fadeIn = viewIn<RemixliveKnobView>(waveform, R.id.fade_in_knob)
        val wheel = viewIn<BpmWheelView>(waveform, R.id.bpm_wheel_view)
        window.setSnappedToGrid(false)

        window.dragRuleTo(true, 250f)
        // The BPM page opens by a tap on its mode button, over the fade page.
        tapMode(R.id.edit_beats_wave_btn)
        assertEquals(View.VISIBLE, viewIn<View>(waveform, R.id.edit_beats_wave_layout).visibility)
        assertEquals(View.INVISIBLE, viewIn<View>(waveform, R.id.edit_fade_wave_layout).visibility)
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN))
        tapTempo()
        assertEquals(0f, padInfo()!!.cutStart, 0f)
        assertEquals(120f, padInfo()!!.bpm, 0f)
        assertNotNull("the purchase popup", ShadowDialog.getLatestDialog())

        reportPurchase("com.evlevan.livepad.advancedsampleediting")
        wheel.turnNotch(true)
        TestProjects.awaitTrue { padInfo()!!.bpm == 121f }
        // A lone tap, then 10 s without one: the series after it sets the tempo alone.
        val bpmText = viewIn<View>(waveform, R.id.bpm_text_view)
        bpmText.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN))
        bpmText.dispatchTouchEvent(touch(MotionEvent.ACTION_UP))
        ComposeScreens.frames(500)
        tapTempo()
        TestProjects.awaitTrue { padInfo()!!.bpm == 150f }
        tapMode(R.id.edit_fade_wave_btn)
        assertEquals(View.VISIBLE, viewIn<View>(waveform, R.id.edit_fade_wave_layout).visibility)
        window.dragRuleTo(true, 250f)
        window.dragRuleTo(false, 750f)
        fadeIn.turnTo(0.5f)
        assertEquals(0.25f, padInfo()!!.cutStart, 0.001f)
        assertEquals(0.75f, padInfo()!!.cutEnd, 0.001f)
        assertEquals(2500f, padInfo()!!.padFadeIn, 0.5f)
    }

    /** A tap in the middle of a page's mode button, shown on the panel, then the pages' 200 ms switch. */
    private fun tapMode(id: Int) {
        val button = viewIn<View>(waveform, id)
        assertTrue(button.isShown)
        ComposeScreens.tap(button, button.width / 2f, button.height / 2f, 20)
    }

    private fun touch(action: Int) = SystemClock.uptimeMillis().let { MotionEvent.obtain(it, it, action, 5f, 5f, 0) }

    /** Three taps on the tempo, 400 ms apart (150 BPM). */
    private fun tapTempo() {
        val bpmText = viewIn<View>(waveform, R.id.bpm_text_view)
        repeat(3) {
            bpmText.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN))
            bpmText.dispatchTouchEvent(touch(MotionEvent.ACTION_UP))
            ShadowSystemClock.advanceBy(Duration.ofMillis(400))
        }
        ComposeScreens.frames()
    }
}
