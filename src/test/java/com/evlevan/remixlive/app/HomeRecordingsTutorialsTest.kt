package com.evlevan.remixlive.app

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.evlevan.common.database.RLContentProvider
import com.evlevan.common.utils.StorageUtils
import com.evlevan.remixlive.RemixLiveApplication
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/** The recordings and tutorials tabs, driven from HomeActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RemixLiveApplication::class, qualifiers = "w1280dp-h800dp-land-mdpi")
class HomeRecordingsTutorialsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var ui: HomeUi

    @Before
    fun setUp() {
        ShadowChoreographer.setPaused(true)
        Robolectric.setupContentProvider(RLContentProvider::class.java, RLContentProvider.AUTHORITY)
        ui = HomeUi()
    }

    private fun openTab(index: Int): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ui.await("tabs") { ui.tabs().size == 5 }
        ui.click(ui.tabs()[index])
        return home
    }

    private fun shown() = ui.texts().filter { it.endsWith(".wav") }

    @Test
    fun listsSearchesAndSortsRecordings() {
        val dir = File(StorageUtils.getRecordPath(context)).apply { mkdirs() }
        listOf("beat.wav" to 3000L, "jam.wav" to 1000L, "air.wav" to 2000L).forEach { (name, time) ->
            File(dir, name).apply { writeBytes(ByteArray(8)); setLastModified(time) }
        }
        openTab(3)
        // Newest first.
        ui.await("listed") { shown() == listOf("beat.wav", "air.wav", "jam.wav") }

        ui.click("Search")
        ui.type("", "ja")
        ui.await("searched") { shown() == listOf("jam.wav") }
        ui.type("", "")
        ui.click("Cancel")

        ui.click(ui.nodes().last { ui.label(it) == "Edit" })
        ui.click("Name")
        ui.await("by name") { shown() == listOf("air.wav", "beat.wav", "jam.wav") }
    }

    @Test
    fun showsTheLearnPageAndOpensItsLinks() {
        val home = openTab(4)
        ui.find("Learn the app")
        val webView = generateSequence(listOf(home.window.decorView)) { views ->
            views.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<WebView>().single()
        assertEquals("https://www.vendor.example/learn", shadowOf(webView).lastLoadedUrl)

        ui.click(ui.unlabeledButtons().single())
        ui.click("Ask for help")
        val help = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertEquals("https://discord.gg/INVITE_CODE", help.dataString)

        // The menu stays open after a link.
        ui.click("Play with friends")
        assertEquals("com.evlevan.cyclik://ShareApp", shadowOf(home).nextStartedActivity.dataString)
    }
}
