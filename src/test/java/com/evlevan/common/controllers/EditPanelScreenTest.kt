/*
 * Prepares every edit panel test: it starts the content provider and engine service, loads a
 * project with one user sample on the first loop pad, and launches the activity with that pad
 * selected. The helpers below reach the edit fragment's panels and views by tag and id, and they
 * rely on the lateinit fields that setup fills. reportPurchase feeds a paid product to the billing
 * controller.
 */
package com.evlevan.common.controllers

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.evlevan.common.billing.BillingResponseCode
import com.evlevan.common.billing.PurchaseDetail
import com.evlevan.common.database.RLContentProvider
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.service.RLEngineService
import com.evlevan.remixlive.RemixLiveApplication
import com.evlevan.remixlive.app.RemixliveActivity
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.fragments.RemixliveHorizontalEditFragment
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.io.RandomAccessFile

/**
 * The edit panel's tests start here: a loaded project with a one-second user sample on the first
 * loop pad, RemixliveActivity with that pad selected, on a 1280×800 screen. One test class a job.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RemixLiveApplication::class, qualifiers = "w1280dp-h800dp-land-mdpi")
abstract class EditPanelScreenTest {

    lateinit var context: Context
    lateinit var packController: PackController
    lateinit var activity: RemixliveActivity
    /**
     * Stays -1 until setup stores the new sample's id.
     */
    var sampleId = -1L

    /** The sample's data after its WAV header, written before the project loads: silence when null. */
    open val sampleData: ByteArray? = null

    @Before
    fun openTheEditPanelOnASamplePad() {
        // While paused, frame callbacks run only when the clock is advanced, so tests control when
        // frames happen.
        ShadowChoreographer.setPaused(true)
        context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(RLContentProvider::class.java, RLContentProvider.AUTHORITY)
        Robolectric.buildService(RLEngineService::class.java).create()
        packController = PackController.instance!!
        val project = TestProjects.newProject(context, "Loops")
        sampleId = TestProjects.newUserSample(context, "Kick loop")
        // Offset 44 skips the standard WAV header, so the data replaces the audio samples.
        sampleData?.let { data -> RandomAccessFile(File(context.filesDir, "Kick_loop.wav"), "rw").use { it.seek(44); it.write(data) } }
        TestProjects.putSampleOnPad(context.contentResolver, project, PackController.GRID_LOOP_TYPE, 0, 0, sampleId)
        TestProjects.loadProject(packController, project)
        activity = Robolectric.buildActivity(RemixliveActivity::class.java).setup().get()
        packController.changePadIndexSelected(PackController.GRID_LOOP_TYPE, 0)
        // Selecting the pad does not mean it shows the sample yet, so setup waits for it.
        TestProjects.awaitTrue { padInfo()?.sampleId == sampleId }
        ComposeScreens.frames()
    }

    /**
     * Returns null while the grid or pad controller is absent, so awaitTrue conditions can poll
     * it.
     */
    fun padInfo(padIndex: Int = 0): PadWrapperInfo? = packController.getGridControllerForGridType(PackController.GRID_LOOP_TYPE)?.getPadControllerAt(padIndex)?.padWrapperInfo

    fun editFragment() = activity.supportFragmentManager.findFragmentByTag("edit_fragment") as RemixliveHorizontalEditFragment

    fun panel(tag: String): Fragment = editFragment().childFragmentManager.findFragmentByTag(tag)!!

    /**
     * Throws if the tagged panel is absent or has no view yet, through panel's !! and requireView.
     */
    fun <T : View> viewIn(tag: String, id: Int): T = panel(tag).requireView().findViewById(id)

    fun <T : View> editView(id: Int): T = editFragment().requireView().findViewById(id)

    fun reportPurchase(productId: String) {
        // Reports productId as purchased in a successful update, as the billing client's callback
        // would.
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.OK,
            listOf(PurchaseDetail(productId, 1L, Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")))
    }
}
