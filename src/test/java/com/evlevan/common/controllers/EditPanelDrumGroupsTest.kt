package com.evlevan.common.controllers

import android.view.View
import android.widget.ListView
import com.evlevan.remixlive.R
import org.junit.Assert.assertEquals
import org.junit.Test
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog

/** Link and choke groups, which only drum pads take: chosen in the pad parameters panel, read back from the pad. */
class EditPanelDrumGroupsTest : EditPanelScreenTest() {

    @Test
    fun drumPadTakesItsLinkAndChokeGroups() {
        TestProjects.putSampleOnPad(context.contentResolver, packController.packInfo.packId, 1, 0, 0, sampleId)
        TestProjects.loadProject(packController, packController.packInfo.packId)
        packController.changeGridSelected(1)
        packController.changePadIndexSelected(1, 0)
        TestProjects.awaitTrue { drumPad()?.sampleId == sampleId }
        ComposeScreens.frames()
        editView<View>(R.id.edit_pad_params_btn).performClick()
        ComposeScreens.frames()

        choose(R.id.link_group_btn, 2)
        TestProjects.awaitTrue { drumPad()!!.linkGroup == 2 }
        choose(R.id.choke_group_btn, 3)
        TestProjects.awaitTrue { drumPad()!!.chokeGroup == 3 }
        assertEquals(2, drumPad()!!.linkGroup)
    }

    private fun drumPad() = packController.getGridControllerForGridType(1)?.getPadControllerAt(0)?.padWrapperInfo

    private fun choose(buttonId: Int, index: Int) {
        viewIn<View>("Pad_params_fragment", buttonId).performClick()
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView!!
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        ComposeScreens.frames()
    }
}
