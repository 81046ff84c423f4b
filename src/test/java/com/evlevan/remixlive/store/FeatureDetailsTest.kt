/*
 * Runs the store page fragment against a local StoreServer whose catalogue gains an AI remix
 * feature with a video. The server also gets a video config with three entries and a zipped model
 * file. The feature's card is found by binding the store's nested section lists by hand, because
 * nothing lays them out. Its click intent starts the details activity, which must pick the widest
 * linked video. The test then reports a purchase through the billing controller, accepts the
 * download offer, completes the download and waits for unpacking. Finally it checks that the
 * stored model path opens as a model and the progress dialog has closed.
 */
package com.evlevan.remixlive.store

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.evlevan.common.billing.BillingResponseCode
import com.evlevan.common.billing.PurchaseDetail
import com.evlevan.remixlive.R
import com.evlevan.remixlive.RemixLiveApplication
import com.evlevan.remixlive.adapters.holders.InAppHolder
import com.evlevan.remixlive.app.FeatureFxDetailsActivity
import com.evlevan.remixlive.billing.BillingConstants
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.controllers.AIModelDownloadManager
import com.evlevan.remixlive.fragments.RemixliveMainPackStoreFragment
import com.google.android.exoplayer2.ui.PlayerView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The AI remix feature's details, opened from the store page: its video preview, and once bought,
 * the download of the AI model with its progress dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RemixLiveApplication::class)
class FeatureDetailsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Nullable field so tearDown can stop the server even when the test fails after creating it.
     */
    private var store: StoreServer? = null

    @After
    fun tearDown() {
        store?.stop()
    }

    @Test
    fun aiRemixPlaysItsVideoAndDownloadsTheModelOnceBought() {
        val catalogue = StoreServer.defaultCatalogue()
        // Adds the feature to the default catalogue's inapp entries as a feature typed item with a
        // video.
        catalogue.getJSONArray("inapp").put(JSONObject().put("inapplink", BillingConstants.SKU_AI_REMIX)
            .put("type", "feature").put("name", "AI Remix").put("video", "https://player.example/video/7"))
        val store = StoreServer(app, catalogue).also { store = it }
        // Three entries: 640 and 1280 wide with links, and 1920 wide with none. The expected pick
        // is the 1280 file, so an entry without a link is passed over even though it is wider.
        store.file("video/7/config").writeText(JSONArray()
            .put(JSONObject().put("link", store.server.baseUrl + "videos/7-sd.mp4").put("width", 640))
            .put(JSONObject().put("link", store.server.baseUrl + "videos/7-hd.mp4").put("width", 1280))
            .put(JSONObject().put("width", 1920)).toString())
        // Writes the model bytes to the cache, then zips them under the model's file name into the
        // server's files at the aimodels path.
        val model = File(app.cacheDir, "4stems-16kHz.tflite").apply { writeBytes(byteArrayOf(0, 0, 0, 0) + "TFL3".toByteArray()) }
        zipEntries(store.file("remixlive/inapp/aimodels/4stems-16kHz.tflite.zip"), "ZIP_PASSWORD_PLACEHOLDER",
            mapOf(model.name to model.readBytes()))

        // the store page's features section opens the feature's details
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow builds the fragment's views at once, so the list can be looked up on the next
        // line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, RemixliveMainPackStoreFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.filter_packs_rv)
        fun card(): InAppHolder? {
            // Creates holders directly from the adapters. The first item's view holds section
            // RecyclerViews, and every position of each section is bound with view type 0. The
            // result is the first holder whose sku is the AI remix.
            val sections = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(0)).itemView as android.view.ViewGroup
            return (0 until sections.childCount).map { sections.getChildAt(it) }.filterIsInstance<RecyclerView>()
                .flatMap { section -> (0 until section.adapter!!.itemCount).map { position ->
                    section.adapter!!.createViewHolder(section, 0).also { section.adapter!!.onBindViewHolder(it, position) } } }
                .filterIsInstance<InAppHolder>().firstOrNull { it.inAppDesc?.sku == BillingConstants.SKU_AI_REMIX }
        }
        // Waits until the catalogue has loaded and the card can be bound.
        StoreServer.runUntil { card() != null }
        card()!!.itemView.performClick()
        // Under Robolectric the click only records the intent, so the details activity is built
        // from that intent.
        val details = Robolectric.buildActivity(FeatureFxDetailsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals("AI Remix", details.supportActionBar!!.title)

        // its video preview: the widest file of the video's config
        val player = details.findViewById<PlayerView>(R.id.video_preview).player!!
        StoreServer.runUntil { player.currentMediaItem != null }
        assertEquals(store.server.baseUrl + "videos/7-hd.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())

        // not bought: it is for sale and nothing downloads
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.product_buy).visibility)
        assertEquals(View.GONE, details.findViewById<View>(R.id.product_owned_check).visibility)
        // Kept so the test can prove that a new dialog appears after the purchase.
        val dialogBefore = ShadowDialog.getLatestDialog()

        // bought (the billing layer reports it): the model download is offered, with its progress
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.OK, listOf(
            PurchaseDetail(BillingConstants.SKU_AI_REMIX, 1L, Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.product_owned_check).visibility)
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(offer !== dialogBefore)
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val manager = AIModelDownloadManager.getInstance()
        // The download runs once the offer is accepted; the test waits for the manager to report
        // it is running.
        StoreServer.runUntil { manager.isRunning() }
        val progressDialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(progressDialog !== offer && progressDialog.isShowing)
        val downloadId = manager.getDownloadIDFromSku(BillingConstants.SKU_AI_REMIX)
        // Completes the download with this id so the manager can move on to unpacking.
        completeDownload(app, downloadId)

        // the model is unpacked and opens; the dialog closes
        StoreServer.runUntil { !manager.unpackingModel && !progressDialog.isShowing }
        val modelPath = manager.aiModelPathData.value!!
        assertTrue(File(modelPath).isFile)
        // Opening the model from the stored path and closing it shows that the unpacked file loads
        // as a model.
        com.evlevan.common.ml.AutoModel4stems16khz.newInstance(app, modelPath).close()
        assertFalse(progressDialog.findViewById<TextView>(R.id.description)!!.text.isEmpty())
    }
}
