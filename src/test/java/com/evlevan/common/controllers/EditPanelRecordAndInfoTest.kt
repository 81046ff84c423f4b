package com.evlevan.common.controllers

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.remixlive.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The record panel on an empty pad (microphone granted), then the sample info panel of the recording. */
class EditPanelRecordAndInfoTest : EditPanelScreenTest() {

    @Test
    fun recordsIntoAnEmptyPadThenShowsItsSampleInfo() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        packController.changePadIndexSelected(PackController.GRID_LOOP_TYPE, 1)
        ComposeScreens.frames()
        // The empty pad's own record button shows the record panel in place of the waveform.
        editView<View>(R.id.empty_record_btn).performClick()
        ComposeScreens.frames()
        assertFalse(panel("Pad_record_fragment").isHidden)
        assertTrue(panel("Pad_waveform_fragment").isHidden)
        // The top bar's cancel button stands in for the standard actions while the record panel shows.
        assertTrue(editView<View>(R.id.cancel_record_btn).isShown)
        val player = RLPlayer.playerIndexFromPadIndex(PackController.GRID_LOOP_TYPE, 1)

        viewIn<View>("Pad_record_fragment", R.id.pad_record_btn).performClick()
        ComposeScreens.frames()
        assertTrue(packController.isInPadRecording)
        assertEquals(RLPlayer.PLAYER_RECORD_ON, RLEngine.instance!!.players.getPlayerState(player))
        viewIn<View>("Pad_record_fragment", R.id.pad_record_btn).performClick()
        TestProjects.awaitTrue { !packController.isInPadRecording && !padInfo(1)!!.filePath.isNullOrEmpty() }

        packController.changePadIndexSelected(PackController.GRID_LOOP_TYPE, 0)
        ComposeScreens.frames()
        editView<View>(R.id.sample_info_btn).performClick()
        ComposeScreens.frames()
        val info = panel("Pad_sample_info_fragment")
        assertFalse(info.isHidden)
        val text = ((info.requireView() as ViewGroup).getChildAt(0) as TextView).text
        assertTrue(text.toString(), text.contains("Kick loop"))

        // Once stopped, the record panel no longer follows the selected pad's recordings.
        val recordButton = viewIn<TextView>("Pad_record_fragment", R.id.pad_record_btn)
        val idleText = recordButton.text.toString()
        editFragment().childFragmentManager.beginTransaction().remove(panel("Pad_record_fragment")).commitNow()
        val selected = RLPlayer.playerIndexFromPadIndex(PackController.GRID_LOOP_TYPE, 0)
        packController.startPadRecording(selected, false, 4, false)
        TestProjects.awaitTrue { RLEngine.instance!!.players.getPlayerState(selected) == RLPlayer.PLAYER_RECORD_ON }
        ComposeScreens.frames()
        assertEquals(idleText, recordButton.text.toString())
    }
}
