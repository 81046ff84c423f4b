/*
 * Builds on SequencingScreenTest. prepareProject puts a user sample on the drum grid's first pad
 * before the project loads. The test then opens the sequence panel from the record bar menu and
 * finds that pad's PadRuleView by player index. It checks the preview player's state before and
 * after a tap, then renames the pad through its controller and reads the rule view's padName
 * field.
 */
package com.evlevan.common.controllers

import com.evlevan.common.controllers.ComposeScreens.click
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.widgets.PadRuleLayout
import com.evlevan.remixlive.R
import com.evlevan.remixlive.fragments.RemixliveHorizontalEditFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/** A touch on a drum pad of the sequence panel's pad rule previews that pad's sample in the engine's preview player. */
class SequencePanelPreviewTest : SequencingScreenTest() {

    /**
     * The player index of drum pad 0, the pad that prepareProject fills.
     */
    private val drumPlayer by lazy { RLPlayer.playerIndexFromPadIndex(PackController.GRID_DRUM_TYPE, 0) }

    /**
     * The base class calls this hook between newProject and loadProject, so the sample is already
     * in the project when it loads.
     */
    override fun prepareProject(projectId: Long) {
        TestProjects.putSampleOnPad(context.contentResolver, projectId, PackController.GRID_DRUM_TYPE, 0, 0, TestProjects.newUserSample(context, "Kick"))
    }

    @Test
    fun previewsTheDrumPadsSample() {
        click("Record bar options")
        click("Edit sequence")
        val padRule = (activity.supportFragmentManager.findFragmentByTag("edit_fragment") as RemixliveHorizontalEditFragment)
            .childFragmentManager.findFragmentByTag("Pad_sequence_fragment")!!
            .requireView().findViewById<PadRuleLayout>(R.id.sequence_pad_rule_layout)
        // Takes the first child that is a PadRuleView for the drum player; first throws if none
        // matches.
        val kick = (0 until padRule.childCount).map { padRule.getChildAt(it) }
            .first { it is PadRuleLayout.PadRuleView && it.playerIndex == drumPlayer }
        val preview = RLEngine.instance!!.previewPlayerIndex
        // The preview player is PLAYER_FREE before the tap, so the PLAYER_ON afterwards comes from
        // the tap.
        assertEquals(RLPlayer.PLAYER_FREE, RLEngine.instance!!.players.getPlayerState(preview))

        ComposeScreens.tap(kick, 5f, 5f, 20)
        assertEquals(RLPlayer.PLAYER_ON, RLEngine.instance!!.players.getPlayerState(preview))

        // A rename alone (no instrument change) retitles the pad's rule.
        packController.getPadControllerForPlayerIndex(drumPlayer)!!.setName("Snare")
        // padName is read by reflection straight from the view, so the check does not depend on
        // what the view draws.
        assertEquals("Snare", PadRuleLayout.PadRuleView::class.java.getDeclaredField("padName").apply { isAccessible = true }.get(kick))
    }
}
