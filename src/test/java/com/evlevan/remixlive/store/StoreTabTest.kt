/*
 * Checks the store tab in two hostings, the Compose StoreRoute with its StoreViewModel and the
 * RemixliveMainPackStoreFragment, against a StoreServer built in each test. The tests cover the
 * catalogue order, the sections, the pack type filter, search, my purchases, card heights, and the
 * error shown when there is no catalogue. Cards are read by binding a fresh holder for each
 * adapter position rather than from laid-out children, so results do not depend on what fits on
 * screen. runUntil pumps the main looper until each asynchronous load or filter result arrives.
 */
package com.evlevan.remixlive.store

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evlevan.remixlive.R
import com.evlevan.remixlive.RemixLiveApplication
import com.evlevan.remixlive.compose.views.store.FilterEntry
import com.evlevan.remixlive.compose.views.store.StoreRoute
import com.evlevan.remixlive.compose.views.store.StoreViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The home's store tab, hosted as the home hosts it, against the stand-in resource server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RemixLiveApplication::class)
class StoreTabTest {

    /**
     * Nullable so that tearDown stops whatever server a test built, and does nothing if none was
     * built.
     */
    private var store: StoreServer? = null

    @After
    fun tearDown() {
        store?.stop()
    }

    /**
     * Null until the hosted content has created the list, which the first wait allows for.
     */
    private fun FragmentActivity.packList(): RecyclerView? = findViewById<RecyclerView>(R.id.filter_packs_rv)

    /**
     * Binds every position and keeps the sku of each product card; header rows give null and are
     * dropped.
     */
    private fun RecyclerView.shownSkus(): List<String> =
        (0 until adapter!!.itemCount).mapNotNull { position ->
            val holder = adapter!!.createViewHolder(this, adapter!!.getItemViewType(position))
            adapter!!.onBindViewHolder(holder, position)
            (holder as? com.evlevan.remixlive.adapters.holders.InAppHolder)?.inAppDesc?.sku
        }

    /**
     * Collects the text of every TextView in the tree, depth first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun storeListsTheCatalogueAndFiltersIt() {
        store = StoreServer(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContent { StoreRoute(onNewsClick = {}, onDismissHome = {}) }
        // The model is read from the activity's ViewModelStore, where the test expects the one the
        // route uses.
        val viewModel = ViewModelProvider(activity)[StoreViewModel::class.java]

        // Waits for both the model's pack list and the list view, since the adapter fills after
        // the model does.
        StoreServer.runUntil { viewModel.currentPacksList.value.isNotEmpty() && (activity.packList()?.adapter?.itemCount ?: 0) > 0 }
        val list = activity.packList()!!
        // newest pack first, under the catalogue's sections of bundles and features
        assertEquals(listOf(StoreServer.FREE_PACK, StoreServer.PAID_PACK), list.shownSkus())
        // Position 0 is bound as the sections header, so its texts should hold the section titles
        // from the catalogue.
        val sections = texts(list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(0)).itemView)
        assertTrue(sections.toString(), sections.containsAll(listOf("Bundles", "Features")))
        assertEquals(listOf(activity.getString(R.string.app_name), "Artists", "Studios"),
            viewModel.filterPackTypeEntries.value.map(FilterEntry::title))

        // the pack type filter keeps the Artists' pack
        viewModel.toggleFilterEntry(viewModel.filterPackTypeEntries.value[1])
        // Entry 1, Artists, leaves only the paid pack, the one with packtype 1.
        StoreServer.runUntil { list.shownSkus() == listOf(StoreServer.PAID_PACK) }
        assertTrue(viewModel.isFilterActive.value)
        // Toggling the same entry again clears the filter.
        viewModel.toggleFilterEntry(viewModel.filterPackTypeEntries.value[1])
        assertTrue(!viewModel.isFilterActive.value)

        // the search by title
        viewModel.expandSearchBar()
        // "beats" finds "Free Beats", so the title search ignores case.
        viewModel.searchQueryChanged("beats")
        StoreServer.runUntil { list.shownSkus() == listOf(StoreServer.FREE_PACK) }
        viewModel.searchQueryChanged("")
        // An empty query followed by an explicit trigger resets the query to null.
        viewModel.searchExplicitelyTriggered()
        assertEquals(null, viewModel.searchQuery.value)
        // The list returns to its unfiltered count of 4 items.
        StoreServer.runUntil { list.adapter!!.itemCount == 4 }

        // nothing is bought: "my purchases" holds the free pack only, the paid one stays locked
        viewModel.toggleMyPurchases()
        StoreServer.runUntil { list.shownSkus() == listOf(StoreServer.FREE_PACK) }
    }

    @Test
    fun packCardsKeepTheirOwnHeightInTheStoreList() {
        store = StoreServer(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, com.evlevan.remixlive.fragments.RemixliveMainPackStoreFragment()).commitNow()
        val list = activity.packList()!!
        StoreServer.runUntil { list.shownSkus().isNotEmpty() }
        // Exact measure specs of 1000 by 2000 force a layout pass, so real child views with real
        // heights exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        val cards = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { list.getChildViewHolder(it) is com.evlevan.remixlive.adapters.holders.InAppHolder }
        // Both listable packs get a card; the other two catalogue packs fall outside the version
        // limits.
        assertEquals(2, cards.size)
        // Each card must be shorter than the 2000-pixel list, so a card does not stretch to fill
        // it.
        cards.forEach { assertTrue("card height ${it.height}", it.height < 2000) }
    }

    @Test
    fun catalogueThatFailsToLoadShowsTheErrorState() {
        // Without a catalogue file, the load fails.
        store = StoreServer(RuntimeEnvironment.getApplication(), catalogue = null)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, com.evlevan.remixlive.fragments.RemixliveMainPackStoreFragment()).commitNow()
        val empty = activity.findViewById<TextView>(android.R.id.empty)
        StoreServer.runUntil { empty.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.store_not_available), empty.text.toString())
        // The list stays empty in the error state.
        assertEquals(listOf<String>(), activity.packList()!!.shownSkus())
    }
}
