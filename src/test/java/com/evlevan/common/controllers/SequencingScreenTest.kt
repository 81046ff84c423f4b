package com.evlevan.common.controllers

import android.content.Context
import com.evlevan.common.database.RLContentProvider
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.NoteItem
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.service.RLEngineService
import com.evlevan.remixlive.RemixLiveApplication
import com.evlevan.remixlive.app.RemixliveActivity
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * The sequencing screens' tests start here: the engine service, a loaded project with a new sequence
 * on the first pad of the sequences grid, RemixliveActivity on the drum pads, which play into it. One test class a job (each
 * class runs in its own JVM, which Compose under Robolectric needs).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RemixLiveApplication::class)
abstract class SequencingScreenTest {

    lateinit var context: Context
    lateinit var packController: PackController
    lateinit var activity: RemixliveActivity
    val sequencePlayer by lazy { RLPlayer.playerIndexFromPadIndex(PackController.GRID_SEQUENCE_TYPE, 0) }

    @Before
    fun openASequencePad() {
        ShadowChoreographer.setPaused(true)
        context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(RLContentProvider::class.java, RLContentProvider.AUTHORITY)
        Robolectric.buildService(RLEngineService::class.java).create()
        packController = PackController.instance!!
        val projectId = TestProjects.newProject(context, "Beats")
        prepareProject(projectId)
        TestProjects.loadProject(packController, projectId)
        activity = Robolectric.buildActivity(RemixliveActivity::class.java).setup().get()
        packController.changePadIndexSelected(PackController.GRID_SEQUENCE_TYPE, 0)
        TestProjects.awaitTrue { sequenceInfo() != null }
        assertNotNull(packController.generateNewSequenceOnPlayer(2, sequencePlayer, 4, true))
        ComposeScreens.frames()
        TestProjects.awaitTrue { sequenceInfo()?.filePath?.isNotEmpty() == true }
        // The drum pads come up, with the drum live bars over them.
        packController.changeGridSelected(PackController.GRID_DRUM_TYPE)
        ComposeScreens.frames()
    }

    /** What a test puts in the project before it is loaded. */
    open fun prepareProject(projectId: Long) {}

    fun sequenceInfo(): PadWrapperInfo? = packController.getPadControllerForPlayerIndex(sequencePlayer)?.padWrapperInfo

    fun notes(): List<NoteItem> = RLEngine.instance!!.getNoteItemArray(sequencePlayer, false)

    /** Notes played on the first drum pad, as a live recording leaves them. */
    fun recordNotesAt(vararg ticks: Int) {
        val drumPlayer = RLPlayer.playerIndexFromPadIndex(PackController.GRID_DRUM_TYPE, 0)
        ticks.forEach { RLEngine.instance!!.addNoteItemWithDurationAndStartOffset(sequencePlayer, drumPlayer, it, 100, 0) }
        ComposeScreens.frames()
    }
}
