package com.evlevan.remixlive.app

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevan.common.controllers.PackController
import com.evlevan.common.database.RLContentProvider
import com.evlevan.common.service.RLEngineService
import com.evlevan.remixlive.R
import com.evlevan.remixlive.RemixLiveApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** The projects tab (its list is SamplePackFragment), driven from HomeActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RemixLiveApplication::class, qualifiers = "w1280dp-h800dp-land-mdpi")
class HomeProjectsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var ui: HomeUi
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        ShadowChoreographer.setPaused(true)
        Robolectric.setupContentProvider(RLContentProvider::class.java, RLContentProvider.AUTHORITY)
        ui = HomeUi()
        Robolectric.buildService(RLEngineService::class.java).create()
        listOf("Bravo", "Alpha", "Charlie").forEach { HomeUi.newProject(context, it) }
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ui.find("Projects")
    }

    /** The projects list, laid out. */
    private fun list(): RecyclerView {
        val list = home.supportFragmentManager.findFragmentById(R.id.sample_pack_fragment_container)!!
            .requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        return list
    }

    private fun shown(): List<String> =
        list().let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() } }

    private fun openedPads(): Boolean =
        shadowOf(home).nextStartedActivity?.component?.className == RemixliveActivity::class.java.name && home.isFinishing

    @Test
    fun listsSearchesAndSortsProjects() {
        // Last opened first, by default: none opened yet.
        ui.await("listed") { shown().toSet() == setOf("Alpha", "Bravo", "Charlie") }

        ui.click("Search")
        ui.type("", "ar")
        ui.await("searched") { shown() == listOf("Charlie") }
        // Nothing found: the empty text, light on the home's near-black (a contrast of 4.5 or more).
        ui.type("", "zz")
        val empty = home.findViewById<TextView>(R.id.empty_text_view)
        ui.await("empty") { empty.isShown }
        assertEquals("No samples", empty.text.toString())
        assertTrue(Color.luminance(empty.currentTextColor) > 0.2f)
        ui.type("", "")
        ui.click("Cancel")

        ui.click(ui.nodes().last { ui.label(it) == "Edit" })
        ui.click("Name")
        ui.await("by name") { shown() == listOf("Alpha", "Bravo", "Charlie") }
        ui.click("Name")
        ui.await("by name, descending") { shown() == listOf("Charlie", "Bravo", "Alpha") }
    }

    @Test
    fun opensAProjectIntoThePadsScreen() {
        ui.await("listed") { shown().contains("Bravo") }
        val position = shown().indexOf("Bravo")
        list().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ui.await("loaded") { PackController.instance.packInfo?.name == "Bravo" }
        assertTrue(openedPads())
    }

    @Test
    fun createsANewProjectAndOpensIt() {
        ui.click("Add")
        ui.await("created and opened") { openedPads() }
        ui.await("new project listed") { shown().size == 4 }
        val created = shown().single { it !in listOf("Alpha", "Bravo", "Charlie") }
        ui.await("loaded") { PackController.instance.packInfo?.name == created }
        assertEquals(created, PackController.instance.packInfo.name)
    }
}
