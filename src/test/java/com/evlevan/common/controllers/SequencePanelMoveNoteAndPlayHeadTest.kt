package com.evlevan.common.controllers

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.android.billingclient.api.Purchase
import com.evlevan.common.billing.BillingResponseCode
import com.evlevan.common.billing.PurchaseDetail
import com.evlevan.common.controllers.ComposeScreens.click
import com.evlevan.common.widgets.TimeLineView
import com.evlevan.remixlive.R
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.fragments.RemixliveHorizontalEditFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * In the sequence panel's timeline a note is dropped in place or dragged to another step after a long
 * press and deleted by a tap; played, the sequence moves the timeline's play head along with the
 * engine's clock, and the timeline follows the play head once the step sequencer's menu says so.
 */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class SequencePanelMoveNoteAndPlayHeadTest : SequencingScreenTest() {

    private fun timeline() = (activity.supportFragmentManager.findFragmentByTag("edit_fragment") as RemixliveHorizontalEditFragment)
        .childFragmentManager.findFragmentByTag("Pad_sequence_fragment")!!
        .requireView().findViewById<TimeLineView>(R.id.sequence_timeline_view)

    private fun touch(action: Int, x: Float, y: Float = 10f) {
        val now = SystemClock.uptimeMillis()
        timeline().getTimelineLayout().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /** The x of the middle of a timeline step (4 steps a beat). */
    private fun stepX(step: Int) = timeline().getTimeLineTotalWidth() * (step + 0.5f) / (4 * 4)

    @Test
    fun movesAndDeletesANoteThenThePlayHeadFollowsTheClock() {
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.OK,
            listOf(PurchaseDetail("com.evlevan.livepad.sequencer", 1L, Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")))
        recordNotesAt(0)
        click("Record bar options")
        click("Edit sequence")

        // Picked up by a long press and released where it lies, the note is dropped in place: a tap then
        // deletes it. It is played again for what follows.
        touch(MotionEvent.ACTION_DOWN, stepX(0))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        shadowOf(Looper.getMainLooper()).idle()
        touch(MotionEvent.ACTION_UP, stepX(0))
        ComposeScreens.frames()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        touch(MotionEvent.ACTION_DOWN, stepX(0))
        touch(MotionEvent.ACTION_UP, stepX(0))
        ComposeScreens.frames()
        assertEquals(0, notes().size)
        recordNotesAt(0)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))

        // A long press picks the note up, a move carries it to the third step, the release drops it.
        touch(MotionEvent.ACTION_DOWN, stepX(0))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        shadowOf(Looper.getMainLooper()).idle()
        touch(MotionEvent.ACTION_MOVE, stepX(2))
        touch(MotionEvent.ACTION_UP, stepX(2))
        ComposeScreens.frames()
        assertEquals(listOf(250), notes().map { it.eventStart })
        // The moved note has one pad on the timeline, beside the grid and the overlay.
        assertEquals(3, (timeline().getTimelineLayout() as ViewGroup).childCount)

        // A tap on the note deletes it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        touch(MotionEvent.ACTION_DOWN, stepX(2))
        touch(MotionEvent.ACTION_UP, stepX(2))
        ComposeScreens.frames()
        assertEquals(0, notes().size)

        val cursor = timeline().timeLineCursorView
        click("Play")
        ComposeScreens.frames(10)
        val early = cursor.translationX
        ComposeScreens.frames(50)
        assertTrue("play head at $early, then ${cursor.translationX}", cursor.translationX > early)
        assertEquals(0, timeline().itemScrollX)

        // Follow play head, the last entry of the step sequencer's menu (whose button and entries have no
        // label): the timeline scrolls to keep the play head in view once it passes the right edge.
        ComposeScreens.clickBefore("Edit sequence parameters")
        ComposeScreens.nodes().last { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ComposeScreens.frames(100)
        assertTrue(timeline().itemScrollX > 0)
    }
}
