package com.evlevan.remixlive

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import com.evlevan.common.controllers.ComposeScreens
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.remixlive.StartOnHost.launch
import com.evlevan.remixlive.StartOnHost.runFor
import com.evlevan.remixlive.app.HomeUi
import com.evlevan.remixlive.widget.RemixlivePadsLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * A phone upright (360 by 740 dp): from the launcher, by touches where the controls are drawn, to the
 * pads screen, its edit panel and library, its record choice and song screen. Each control on the way
 * has a size, lies inside the screen and answers the touch.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RemixLiveApplication::class, qualifiers = "w360dp-h740dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneScreensWalkTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun controlsFromTheLauncherAreOnTheScreenAndAnswerATouch() {
        ShadowChoreographer.setPaused(true)
        val ui = HomeUi()
        val home = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val add = ui.find(home.getString(R.string.add_button_desc)).boundsInWindow
        val screen = Rect(0, 0, home.window.decorView.width, home.window.decorView.height)
        assertTrue("add button at $add", !add.isEmpty && screen.contains(add.left.toInt(), add.top.toInt(), add.right.toInt(), add.bottom.toInt()))
        ComposeScreens.tap(home.window.decorView, add.center.x, add.center.y)
        ui.await("the pads screen started") { shadowOf(app).peekNextStartedActivity() != null }
        val pads = launch(shadowOf(app).nextStartedActivity)

        val row = pads.findViewById<View>(R.id.settings_open_btn).parent as ViewGroup
        (0 until row.childCount).forEach { onScreen(pads, row.getChildAt(it)) }

        // A pad, then the empty pad's Load: the library opens above the pads, the edit panel stays.
        val grid = pads.findViewById<RemixlivePadsLayout>(R.id.pads_layout)
        touch(pads, grid.getPadAt(RLPlayer.padIndexInGrid(1, 1)))
        listOf(R.id.empty_load_btn, R.id.empty_import_btn, R.id.empty_record_btn, R.id.empty_create_seq_btn).forEach { onScreen(pads, pads.findViewById(it)) }
        touch(pads, pads.findViewById(R.id.empty_load_btn))
        onScreen(pads, pads.findViewById(R.id.tabs))
        onScreen(pads, grid.getPadAt(RLPlayer.padIndexInGrid(7, 5)))

        touch(pads, pads.findViewById(R.id.song_sequence_open_btn))
        listOf(R.id.song_sequence_browse, R.id.song_sequence_play_btn, R.id.song_sequence_redo, R.id.song_sequence_remove,
            R.id.song_sequence_share, R.id.sequence_delete_btn).forEach { onScreen(pads, pads.findViewById(it)) }
        touch(pads, pads.findViewById(R.id.song_sequence_open_btn))
        assertTrue(pads.findViewById<View?>(R.id.song_sequence_browse)?.isShown != true)

        touch(pads, pads.findViewById(R.id.record_btn))
        onScreen(pads, pads.findViewById(R.id.master_recording_choice_btn))
        onScreen(pads, pads.findViewById(R.id.song_sequence_recording_choice_btn))
    }

    /** Shown, with a size, inside the screen (a row that scrolls is scrolled to it first, as a finger does). */
    private fun onScreen(activity: Activity, view: View) {
        (view.parent.parent as? HorizontalScrollView)?.let { it.scrollTo(view.left, 0); runFor(50) }
        val bounds = Rect().also { view.getGlobalVisibleRect(it) }
        val screen = Rect(0, 0, activity.window.decorView.width, activity.window.decorView.height)
        val name = activity.resources.getResourceEntryName(view.id.takeIf { it != View.NO_ID } ?: R.id.remixlive_root)
        assertTrue("$name shown", view.isShown)
        assertTrue("$name at $bounds, ${view.width}x${view.height}", bounds.width() == view.width && bounds.height() == view.height &&
            view.width > 0 && view.height > 0 && screen.contains(bounds))
    }

    /** A finger down and up at the middle of the view, sent to the window as the screen sends it. */
    private fun touch(activity: Activity, view: View) {
        onScreen(activity, view)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        ComposeScreens.tap(activity.window.decorView, at[0] + view.width / 2f, at[1] + view.height / 2f, 30)
        runFor(300)
    }
}
