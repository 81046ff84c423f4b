/*
 * Drives the home screen's live sets tab through its semantics nodes and checks the results in the
 * content provider's tables as well as on screen. Each test seeds projects and live sets with
 * HomeUi's helpers, opens the tab with openLiveSetsTab, and then clicks, types and drags by label.
 * liveSets and entryNames read live set names and entry order straight from the provider. Setup
 * pauses the choreographer and registers the provider before any activity is built. The two play
 * tests create the engine service and stop the singleton queue controller at the end.
 */
package com.evlevan.remixlive.app

import android.content.Context
import com.evlevan.common.controllers.ComposeScreens
import com.evlevan.common.controllers.PackController
import com.evlevan.common.database.RLContentProvider
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.service.RLEngineService
import com.evlevan.remixlive.RemixLiveApplication
import com.evlevan.remixlive.controllers.LiveSetQueuePlaylistController
import com.evlevan.remixlive.controllers.LiveSetQueueState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/** The live sets tab, driven from HomeActivity through its semantics tree, on the provider's data. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RemixLiveApplication::class, qualifiers = "w1280dp-h800dp-land-mdpi")
class HomeLiveSetsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var ui: HomeUi

    @Before
    fun setUp() {
        // With the choreographer paused, frames run only when the test advances the main looper,
        // so the screens change only as the test steps them.
        ShadowChoreographer.setPaused(true)
        // Registered before any activity is built, so the home screen and the resolver queries
        // below see the same database.
        Robolectric.setupContentProvider(RLContentProvider::class.java, RLContentProvider.AUTHORITY)
        ui = HomeUi()
    }

    /**
     * Lets the last frames run: the main looper is cleared between tests, and a Compose dispatch
     * dropped there would stop the next test's screens from following state changes.
     */
    @After
    fun tearDown() = ui.settle()

    /**
     * The tab row is awaited until it has five tabs, and then the second one (index 1) is clicked.
     * Finding "Live sets" confirms that this tab is now shown.
     */
    private fun openLiveSetsTab(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ui.await("tabs") { ui.tabs().size == 5 }
        ui.click(ui.tabs()[1])
        ui.find("Live sets")
        return home
    }

    /**
     * Sorted by name, so comparisons such as listOf("Gig", "Solo") do not depend on insertion
     * order. An empty table gives an empty list, because the sequence ends at the first false
     * moveToNext.
     */
    private fun liveSets(): List<String> = context.contentResolver.query(
        RemixLiveDatabaseHelper.LiveSet.CONTENT_URI, arrayOf("name"), null, null, "name"
    )!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /**
     * Entries come in playOrder, with ties broken by _id. Each projectId is then resolved to its
     * pack's name by a second query, one query per entry.
     */
    private fun entryNames(liveSetId: Long): List<String> = context.contentResolver.query(
        RemixLiveDatabaseHelper.LiveSetEntry.getEntriesByLiveSetUri(liveSetId), arrayOf("projectId"), null, null, "playOrder, _id"
    )!!.use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }.map { id ->
        context.contentResolver.query(RemixLiveDatabaseHelper.Packs.CONTENT_URI, arrayOf("name"), "_id = ?", arrayOf("$id"), null)!!
            .use { it.moveToFirst(); it.getString(0) }
    }

    @Test
    fun createsLiveSetWithProjectsAndRefusesAnEmptyName() {
        HomeUi.newProject(context, "Alpha")
        HomeUi.newProject(context, "Beta")
        openLiveSetsTab()
        ui.find("No live sets yet")

        ui.click("Add")
        // Create with the name still empty must raise the refusal toast and store no live set.
        ui.click("Create")
        ui.await("refused") { ShadowToast.getTextOfLatestToast() == "Cannot create a liveset with no name" }
        assertTrue(liveSets().isEmpty())

        ui.find("No live sets yet")
        ui.click("Add")
        ui.type("New live set", "Gig")
        ui.click("Add entries")
        ui.click("Beta")
        ui.click("OK")
        ui.find("Create new live set")
        ui.find("Beta")
        ui.click("Create")
        ui.await("created") { liveSets() == listOf("Gig") }
        ui.find("Gig")
        // Gig is the only live set at this point, so the first row's _id is its id.
        val id = context.contentResolver.query(RemixLiveDatabaseHelper.LiveSet.CONTENT_URI, arrayOf("_id"), null, null, null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        assertEquals(listOf("Beta"), entryNames(id))

        // The next live set starts from an empty form and is stored with its own entries.
        ui.click("Add")
        ui.find("Create new live set")
        // Neither the last name nor its entry appears, which shows that the form was cleared after
        // the first create.
        assertFalse(ui.has("Gig") || ui.has("Beta"))
        ui.type("New live set", "Solo")
        ui.click("Add entries")
        ui.click("Alpha")
        ui.click("OK")
        ui.find("Alpha")
        ui.click("Create")
        ui.await("second created") { liveSets() == listOf("Gig", "Solo") }
        val soloId = context.contentResolver.query(RemixLiveDatabaseHelper.LiveSet.CONTENT_URI, arrayOf("_id"), "name = ?", arrayOf("Solo"), null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        assertEquals(listOf("Alpha"), entryNames(soloId))

        // Projects added from the live set's own page go straight to the provider.
        ui.click("Gig")
        ui.find("Gig")
        // The last unlabeled button on the live set page is taken as its add control. Alpha goes
        // after the existing Beta, giving ["Beta", "Alpha"].
        ui.click(ui.unlabeledButtons().last())
        ui.click("Alpha")
        ui.click("OK")
        ui.await("added") { entryNames(id) == listOf("Beta", "Alpha") }
    }

    @Test
    fun createFormListAddButtonOpensTheProjectPicker() {
        HomeUi.newProject(context, "Alpha")
        openLiveSetsTab()
        ui.click("Add")
        ui.find("Create new live set")
        // The last "Add entries" is the entries list's own button, below the form's.
        ui.click(ui.nodes().last { ui.label(it) == "Add entries" })
        ui.click("Alpha")
        ui.click("OK")
        ui.find("Create new live set")
        ui.find("Alpha")
        // The entry's close button takes it out of the new live set.
        ui.click("Delete")
        ui.await("removed") { !ui.has("Alpha") }
    }

    @Test
    fun reordersAndRemovesEntriesThenPlaysFromAnEntry() {
        val ids = listOf("One", "Two", "Three").map { HomeUi.newProject(context, it) }
        val liveSetId = HomeUi.newLiveSet(context, "Set", *ids.toLongArray())
        // The engine service exists so that tapping an entry can start the queue and load that
        // project.
        Robolectric.buildService(RLEngineService::class.java).create()
        val home = openLiveSetsTab()
        ui.click("Set")
        ui.find("Three")

        ui.click("Edit")
        // The first handle belongs to One, the first entry. Dragging it down 90 puts it after Two.
        ui.drag(ui.nodes().filter { ui.label(it) == "Move entry" }[0], 90f)
        ui.await("reordered") { entryNames(liveSetId) == listOf("Two", "One", "Three") }
        ui.click("Three")
        ui.click("Delete")
        ui.await("removed") { entryNames(liveSetId) == listOf("Two", "One") }
        // A second Edit leaves edit mode, so the next tap on an entry plays it instead of
        // selecting it.
        ui.click("Edit")

        ui.click("One")
        // The queue is now [Two, One]. Playing from One gives currentIndex 1 and no next entry,
        // since One is last.
        val state = LiveSetQueuePlaylistController.instance.state.value as LiveSetQueueState.Playing
        assertEquals(1, state.currentIndex)
        assertEquals(null, state.nextEntry)
        assertEquals("One", state.currentEntry.packInfo.name)
        ui.await("project loaded") { PackController.instance.packInfo?.name == "One" }
        // Loading the project starts the pads activity and finishes the home.
        assertEquals(RemixliveActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
        // The controller is a shared instance, so stopping it keeps this queue out of the next
        // test.
        LiveSetQueuePlaylistController.instance.stop()
    }

    @Test
    fun padsScreenButtonPlaysTheNextEntry() {
        val ids = listOf("Opener", "Groove").map { HomeUi.newProject(context, it) }
        HomeUi.newLiveSet(context, "Gig", *ids.toLongArray())
        Robolectric.buildService(RLEngineService::class.java).create()
        val home = openLiveSetsTab()
        ui.click("Gig")
        ui.click("Opener")
        ui.await("Opener loaded") { PackController.instance.packInfo?.name == "Opener" }
        // The pads activity is built from the intent that the home started, so it gets the same
        // extras.
        val pads = Robolectric.buildActivity(RemixliveActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        ui.idle()
        // The node labeled "Groove" is searched for in the pads window only. Tapping it moves the
        // queue from Opener (index 0) to Groove (index 1).
        ui.click(ComposeScreens.nodesIn(pads.window.decorView).first { ui.label(it) == "Groove" })
        ui.await("Groove loaded") { PackController.instance.packInfo?.name == "Groove" }
        assertEquals(1, (LiveSetQueuePlaylistController.instance.state.value as LiveSetQueueState.Playing).currentIndex)
        LiveSetQueuePlaylistController.instance.stop()
    }

    @Test
    fun renamesSearchesSortsAndDeletesLiveSets() {
        // These live sets have no entries; only names, search, sort, rename and delete are
        // exercised.
        HomeUi.newLiveSet(context, "Blues")
        HomeUi.newLiveSet(context, "Acid")
        openLiveSetsTab()
        ui.find("Blues")

        ui.click("Search")
        ui.type("", "Aci")
        ui.await("filtered") { ui.has("Acid") && !ui.has("Blues") }
        // The query is cleared before Cancel, so both rows come back.
        ui.type("", "")
        ui.click("Cancel")
        ui.await("all shown") { ui.has("Blues") }

        // Newest first, then by name: tapping name again turns the order round.
        ui.click(ui.nodes().last { ui.label(it) == "Edit" })
        ui.click("Name")
        // Tapping Name sorts ascending (Acid, Blues), and a second tap reverses it (Blues, Acid).
        ui.await("sorted by name") { names() == listOf("Acid", "Blues") }
        ui.click("Name")
        ui.await("name reversed") { names() == listOf("Blues", "Acid") }

        // After the descending sort, the first Edit belongs to the first row, Blues. The typed
        // name is committed by the IME action.
        ui.click(ui.nodes().first { ui.label(it) == "Edit" })
        ui.type("Blues", "Jazz")
        ui.imeAction("Jazz")
        ui.await("renamed") { liveSets() == listOf("Acid", "Jazz") }
        // Each row's round remove button shows no label: the first is Jazz's, the first by name, descending.
        ui.click(ui.unlabeledButtons().first())
        ui.await("deleted") { liveSets() == listOf("Acid") }
    }

    /**
     * Keeps only the three set names, in the order the screen lists them, so other texts do not
     * affect the sort checks.
     */
    private fun names(): List<String> = ui.texts().filter { it == "Acid" || it == "Blues" || it == "Jazz" }
}
