/*
 * Drives the store's pack and bundle details screens end to end under Robolectric. setUp creates
 * the manifest's content providers, builds a StoreServer that writes the catalogue and points the
 * app at it, and writes the free pack's archive so a download can later be fetched. openFromStore
 * hosts the store fragment, waits until the wanted product's card is bound, clicks it, checks
 * which activity the click asked for and builds that activity. Each test then acts on the screen
 * and uses StoreServer.runUntil to pump the main looper until the asynchronous loads, preview,
 * download or purchase show up in views, PacksManager or the packs provider.
 */
package com.evlevan.remixlive.store

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.evlevan.common.billing.BillingResponseCode
import com.evlevan.common.billing.PurchaseDetail
import com.evlevan.common.database.PacksManager
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.remixlive.R
import com.evlevan.remixlive.RemixLiveApplication
import com.evlevan.remixlive.StartOnHost
import com.evlevan.remixlive.adapters.holders.InAppHolder
import com.evlevan.remixlive.app.RemixliveActivity
import com.evlevan.remixlive.app.RemixliveBundleDetailsActivity
import com.evlevan.remixlive.app.RemixlivePackDetailsActivity
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.fragments.RemixliveMainPackStoreFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The store's details screens, opened from the store page, against the stand-in resource server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RemixLiveApplication::class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoreDetailsTest {

    /**
     * The Robolectric application, used for the package manager, PacksManager, the content
     * resolver and the default preferences.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp and stopped in tearDown, so each test gets a fresh server, catalogue file and
     * catalogue cache.
     */
    private lateinit var store: StoreServer

    @Before
    fun setUp() {
        // As Android does at start: every provider that the manifest declares (Picasso's gives it its context).
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            // The provider class is loaded by its manifest name, and asSubclass throws if that
            // class is not a ContentProvider; create(it) passes the ProviderInfo, so the provider
            // is registered under its declared authority.
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        // Must come after the providers; its constructor rewrites the base-URL preference and
        // rebuilds StoreJSON.
        store = StoreServer(app)
        // Only the free pack's archive is written, so only its download can be completed; the paid
        // pack's download is checked only for being enqueued.
        writePackZip(store.file("packs/free.zip"), "Free Beats", StoreServer.FREE_PACK)
    }

    @After
    fun tearDown() = store.stop()

    /** Opens the store page, clicks the product's card and starts the details screen it asks for. */
    private fun <T : android.app.Activity> openFromStore(sku: String, type: Class<T>): T {
        // A bare FragmentActivity host, so the intent from the card's click is recorded on it and
        // can be read back below.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = RemixliveMainPackStoreFragment()
        // commitNow makes the fragment's views exist at once, so the findViewById below finds the
        // list.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.filter_packs_rv)
        // the page's packs, and the cards of its sections (bundles, features)
        fun allCards() = cards(list) +
                cards(list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(0)).itemView as android.view.ViewGroup)
        // allCards binds fresh holders on every call instead of reading laid-out children: the
        // list's own pack cards, plus the cards inside a newly created holder of position 0, which
        // carries the bundle and feature section lists. runUntil repeats this until the catalogue
        // load has delivered the sku.
        StoreServer.runUntil { allCards().any { it.inAppDesc?.sku == sku } }
        // Uses the same predicate as the wait above, so first cannot run out of elements here.
        val card = allCards().first { it.inAppDesc?.sku == sku }
        card.itemView.performClick()
        // Takes the intent Robolectric recorded for the host; if nothing was started, the !! on
        // its component fails the test.
        val intent = shadowOf(host).nextStartedActivity
        // Compares class names, so a click that opens the wrong screen fails before that screen is
        // built.
        assertEquals(type.name, intent.component!!.className)
        // The details screen is built from the card's own intent, and setup runs it through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The product cards of a list, or of the section lists inside a view. */
    private fun cards(view: android.view.ViewGroup): List<InAppHolder> {
        // For a list, every adapter position is bound into a new holder, and as? drops rows that
        // are not product cards, such as headers.
        if (view is RecyclerView) {
            val adapter = view.adapter!!
            return (0 until adapter.itemCount).mapNotNull { position ->
                val holder = adapter.createViewHolder(view, adapter.getItemViewType(position))
                adapter.onBindViewHolder(holder, position)
                holder as? InAppHolder
            }
        }
        // For any other group, recurses into the child groups and skips leaf views; a group with
        // no lists inside yields an empty list.
        return (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<android.view.ViewGroup>().flatMap { cards(it) }
    }

    private fun RemixlivePackDetailsActivity.view(id: Int): View = findViewById(id)

    @Test
    fun freePackPreviewsDownloadsAndOpensAsAProject() {
        val details = openFromStore(StoreServer.FREE_PACK, RemixlivePackDetailsActivity::class.java)
        assertEquals("Free Beats", details.title)

        // the audio preview plays from the server
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(store.server.baseUrl + "previews/free.mp3"), ShadowMediaPlayer.MediaInfo(3000, 0))
        // The media info registered just above (3000 ms long, no preparation delay) has to exist
        // before this click, because Robolectric's player shadow only prepares data sources it has
        // info for; the URL is the server base plus the catalogue's preview path.
        details.view(R.id.pack_preview).performClick()
        // The seek bar's max reaching 3000, the registered duration, shows that the player was
        // prepared from the served preview.
        StoreServer.runUntil { (details.view(R.id.pack_preview_progress) as SeekBar).max == 3000 }

        // free, so it downloads: the system fetches the served archive and the pack is imported
        StoreServer.runUntil { details.view(R.id.product_download_btn).visibility == View.VISIBLE }
        details.view(R.id.product_download_btn).performClick()
        // PacksManager records the download enqueued for the sku; the paid test shows -1 when
        // there is none.
        val downloadId = PacksManager.getInstance(app).getDownloadIDFromSku(StoreServer.FREE_PACK)
        assertTrue(downloadId >= 0)
        assertEquals(View.VISIBLE, details.view(R.id.product_download_progress).visibility)
        // Fetches packs/free.zip over HTTP into the request's destination and broadcasts
        // completion, which leads the app to import the pack.
        completeDownload(app, downloadId)
        StoreServer.runUntil { details.view(R.id.pack_open_btn).visibility == View.VISIBLE }
        assertEquals("Open", (details.view(R.id.pack_open_btn) as TextView).text.toString())
        StartOnHost.screenshot(details, "pack_details.png")
        // A pack row named Free Beats with isUser = 1 in the packs provider shows that the archive
        // was imported, not just downloaded.
        app.contentResolver.query(RemixLiveDatabaseHelper.Packs.CONTENT_URI, arrayOf("_id"), "name = ? AND isUser = 1",
            arrayOf("Free Beats"), null)!!.use { assertTrue(it.moveToFirst()) }

        // and opens as a project on the pads screen
        details.view(R.id.pack_open_btn).performClick()
        assertEquals(RemixliveActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
        // The opened pack's id is stored under pack_id; -1 is only the default this read falls
        // back to.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("pack_id", -1) > 0)
    }

    @Test
    fun paidPackStaysLockedUntilAPurchaseIsReported() {
        val details = openFromStore(StoreServer.PAID_PACK, RemixlivePackDetailsActivity::class.java)
        assertEquals(View.VISIBLE, details.view(R.id.product_buy).visibility)
        assertEquals(View.GONE, details.view(R.id.pack_open_btn).visibility)

        // the billing flow starts; no store answers here, so nothing is bought
        details.view(R.id.product_buy).performClick()
        // Either message is accepted; with no store answering, both mean the flow stopped before
        // anything was bought.
        assertTrue(ShadowToast.getTextOfLatestToast() in
                listOf(app.getString(R.string.issue_start_billing), app.getString(R.string.issue_no_play_store_account)))
        assertEquals(View.VISIBLE, details.view(R.id.product_buy).visibility)
        assertFalse(details.view(R.id.product_download_btn).visibility == View.VISIBLE)
        // -1 means PacksManager holds no download for the paid sku.
        assertEquals(-1L, PacksManager.getInstance(app).getDownloadIDFromSku(StoreServer.PAID_PACK))

        // a purchase reported by the billing layer unlocks it and its download starts
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.OK, listOf(
            PurchaseDetail(StoreServer.PAID_PACK, 1L, Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")))
        // One PURCHASED detail reported with OK is enough for a download to be enqueued; it is
        // never completed, since no paid archive is served.
        assertTrue(PacksManager.getInstance(app).getDownloadIDFromSku(StoreServer.PAID_PACK) >= 0)
    }

    @Test
    fun bundleDetailsListTheirPacks() {
        val details = openFromStore(StoreServer.BUNDLE, RemixliveBundleDetailsActivity::class.java)
        assertEquals("Both Packs", details.title)
        val packs = details.findViewById<RecyclerView>(R.id.bundle_list_packs)
        // each pack a row with its description
        StoreServer.runUntil { packs.childCount == 2 }
        // Each row's text is "About " plus the pack name, as product() builds descriptions, in the
        // order of the bundle's inapps array.
        assertEquals(listOf("About Free Beats", "About Paid Grooves"),
            (0 until 2).map { packs.getChildAt(it).findViewById<TextView>(R.id.product_desc).text.toString() })
        // Nothing is owned, so the bundle still offers its buy button.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.product_buy).visibility)
    }
}
