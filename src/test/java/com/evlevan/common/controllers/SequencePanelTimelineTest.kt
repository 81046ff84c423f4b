package com.evlevan.common.controllers

import android.view.View
import com.android.billingclient.api.Purchase
import com.evlevan.common.billing.BillingResponseCode
import com.evlevan.common.billing.PurchaseDetail
import com.evlevan.common.controllers.ComposeScreens.click
import com.evlevan.common.widgets.TimeLineView
import com.evlevan.remixlive.R
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.fragments.RemixliveHorizontalEditFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The record bar's "Edit sequence" opens the sequence panel of the edit panel; a tap on its timeline
 * adds a note once the sequencer is paid for (refused before); the step sequencer bar's parameters
 * button switches to the pad parameters.
 */
class SequencePanelTimelineTest : SequencingScreenTest() {

    private fun editFragment() = activity.supportFragmentManager.findFragmentByTag("edit_fragment") as RemixliveHorizontalEditFragment

    private fun tapTimeline() {
        val timeline = editFragment().childFragmentManager.findFragmentByTag("Pad_sequence_fragment")!!
            .requireView().findViewById<TimeLineView>(R.id.sequence_timeline_view).getTimelineLayout()
        // Apart enough from the previous tap not to make a double tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        ComposeScreens.tap(timeline, 10f, 10f)
    }

    @Test
    fun editsTheSequenceInTheTimeline() {
        click("Record bar options")
        click("Edit sequence")
        val sequencePanel = editFragment().childFragmentManager.findFragmentByTag("Pad_sequence_fragment")!!
        assertFalse(sequencePanel.isHidden)

        tapTimeline()
        assertEquals(0, notes().size)
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.OK,
            listOf(PurchaseDetail("com.evlevan.livepad.sequencer", 1L, Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")))
        tapTimeline()
        assertEquals(1, notes().size)

        click("Edit sequence parameters")
        assertFalse(editFragment().childFragmentManager.findFragmentByTag("Pad_params_fragment")!!.isHidden)
    }
}
