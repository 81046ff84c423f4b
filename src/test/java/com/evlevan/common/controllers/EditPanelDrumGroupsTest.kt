package com.evlevan.common.controllers

import android.view.View
import android.widget.ListView
import androidx.core.view.ViewCompat
import com.evlevan.remixlive.R
import org.junit.Assert.assertEquals
import org.junit.Test
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * A drum pad's own settings: link and choke groups chosen in the pad parameters panel, and its mixer
 * channel, whose colour the channel button takes, chosen from the panel's top bar; read back from the pad.
 */
class EditPanelDrumGroupsTest : EditPanelScreenTest() {

    @Test
    fun drumPadTakesItsLinkAndChokeGroupsAndChannelColour() {
        TestProjects.putSampleOnPad(context.contentResolver, packController.packInfo.packId, PackController.GRID_DRUM_TYPE, 0, 0, sampleId)
        TestProjects.loadProject(packController, packController.packInfo.packId)
        packController.changeGridSelected(PackController.GRID_DRUM_TYPE)
        packController.changePadIndexSelected(PackController.GRID_DRUM_TYPE, 0)
        TestProjects.awaitTrue { drumPad()?.sampleId == sampleId }
        ComposeScreens.frames()
        editView<View>(R.id.edit_pad_params_btn).performClick()
        ComposeScreens.frames()

        choose(viewIn("Pad_params_fragment", R.id.link_group_btn), 2)
        TestProjects.awaitTrue { drumPad()!!.linkGroup == 2 }
        choose(viewIn("Pad_params_fragment", R.id.choke_group_btn), 3)
        TestProjects.awaitTrue { drumPad()!!.chokeGroup == 3 }
        assertEquals(2, drumPad()!!.linkGroup)

        val channelBtn = editView<View>(R.id.drum_channel_btn)
        val rowColour = choose(channelBtn, 5)
        assertEquals(5, drumPad()!!.mixColIndex)
        assertEquals(rowColour, ViewCompat.getBackgroundTintList(channelBtn)!!.defaultColor)
    }

    private fun drumPad() = packController.getGridControllerForGridType(PackController.GRID_DRUM_TYPE)?.getPadControllerAt(0)?.padWrapperInfo

    /** Picks a row of the list the button opens; gives the row's colour where the list paints one. */
    private fun choose(button: View, index: Int): Int? {
        button.performClick()
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView!!
        val row = list.adapter.getView(index, null, list)
        list.performItemClick(row, index, index.toLong())
        ComposeScreens.frames()
        return (row.background as? android.graphics.drawable.ColorDrawable)?.color
    }
}
