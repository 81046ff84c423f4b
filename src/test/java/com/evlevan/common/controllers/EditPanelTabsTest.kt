package com.evlevan.common.controllers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.evlevan.remixlive.R
import com.evlevan.remixlive.StartOnHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The edit panel as a person uses it: each tab tapped where it shows on screen shows its
 * page. Writes the panel's screenshots (loaded pad, each tab, empty pad) to target/screenshots.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditPanelTabsTest : EditPanelScreenTest() {

    private val pages = listOf("Pad_waveform_fragment", "Pad_params_fragment", "Pad_record_fragment")

    @Test
    fun eachTabTappedWhereItShowsShowsItsPage() {
        settle()
        StartOnHost.screenshot(activity, "edit-loaded.png")
        listOf(R.id.edit_pad_params_btn to 1, R.id.edit_pad_record_btn to 2, R.id.edit_fade_wave_btn to 0).forEach { (tab, page) ->
            tapWhereItShows(editView(tab))
            assertEquals(pages[page], pages.filter { editFragment().childFragmentManager.findFragmentByTag(it)?.view?.isShown == true }.single())
            settle()
            StartOnHost.screenshot(activity, "edit-tab-$page.png")
        }
        packController.changePadIndexSelected(PackController.GRID_LOOP_TYPE, 1)
        settle()
        StartOnHost.screenshot(activity, "edit-empty.png")
    }

    /** Lets the panel's page animations end: a view animation moves on as its view is drawn. */
    private fun settle() = repeat(3) {
        val screen = activity.window.decorView
        screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
        ComposeScreens.frames(15)
    }

    /** A finger on the screen at the middle of the view: the window gives the touch to what shows there. */
    private fun tapWhereItShows(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        ComposeScreens.tap(activity.window.decorView, at[0] + view.width / 2f, at[1] + view.height / 2f)
    }
}
