/*
 * Filter selections live in the SavedStateHandle and the search query in a plain flow; eagerly
 * started StateFlows derive the filter rows, the filter flags and the visible pack list from them.
 * Packs and categories stay empty until onStoreLoaded receives the loaded store, and each purchase
 * update reruns it with the last wrapper. The instance registers as a purchase listener when
 * created and unregisters in onCleared.
 */
package com.evlevan.remixlive.compose.views.store

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.evlevan.common.billing.AbstractBillingController
import com.evlevan.common.objects.InAppDesc
import com.evlevan.common.utils.RLUtils
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.loaders.InAppLoader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Saved-state keys: the first two hold IntArray selections, the third a Boolean.
 */
const val FilterPackTypeArgs = "filter_pack_type"

const val FilterCategoriesArgs = "filter_categories"

const val FilterMyPurchaseArgs = "filter-my_purchases"

/**
 * State of the store tab: the search, the pack type and category filters, "my purchases", and
 * the pack list that the embedded store shows once the store has loaded. The selected filters
 * are kept in the saved state under the keys above.
 */
class StoreViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application), AbstractBillingController.BillingPurchasesListener {

    /**
     * Last loaded store, kept so onPurchasesUpdated can apply it again; null before the first
     * load.
     */
    private var storeObjects: InAppLoader.StoreObjectsWrapper? = null

    /** Null while the search bar is collapsed. */
    private val _searchQuery = MutableStateFlow<String?>(null)
    val searchQuery: StateFlow<String?> = _searchQuery

    private val selectedPackTypes = savedStateHandle.getStateFlow(FilterPackTypeArgs, intArrayOf())
    private val selectedCategories = savedStateHandle.getStateFlow(FilterCategoriesArgs, intArrayOf())
    val filterMyPurchase: StateFlow<Boolean> = savedStateHandle.getStateFlow(FilterMyPurchaseArgs, false)

    private val storeCategories = MutableStateFlow<List<Int>>(emptyList())

    /**
     * One row per PackProducerType value in enum order, checked when its producerType is in the
     * saved selection.
     */
    val filterPackTypeEntries: StateFlow<List<FilterEntry>> = selectedPackTypes.map { selected ->
        PackProducerType.values().map {
            FilterEntry(it.producerType, StoreFilterType.PackType, application.getString(it.nameRes), it.producerType in selected)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Empty until the store loads, since the rows come from storeCategories rather than a fixed
     * list.
     */
    val filterCategoryEntries: StateFlow<List<FilterEntry>> = combine(storeCategories, selectedCategories) { categories, selected ->
        categories.map {
            FilterEntry(it, StoreFilterType.CategoryType, application.getString(RLUtils.getCategoryResFromID(it)), it in selected)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Counts only pack type and category selections; my purchases and search are added in
     * isPackFiltered.
     */
    val isFilterActive: StateFlow<Boolean> = combine(selectedPackTypes, selectedCategories) { types, categories ->
        types.isNotEmpty() || categories.isNotEmpty()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val isPackFiltered: StateFlow<Boolean> = combine(isFilterActive, filterMyPurchase, _searchQuery) { active, mine, query ->
        active || mine || !query.isNullOrBlank()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val loadedPacks = MutableStateFlow<List<InAppDesc>>(emptyList())

    /**
     * A pack must pass all four tests, and an empty selection skips its test; the query " Drum "
     * is trimmed and matches the title "Big drums", while a null title is dropped whenever the
     * query is not blank.
     */
    val currentPacksList: StateFlow<List<InAppDesc>> = combine(
        loadedPacks, selectedPackTypes, selectedCategories, filterMyPurchase, _searchQuery
    ) { packs, types, categories, mine, query ->
        packs.filter { desc ->
            (types.isEmpty() || desc.packTypeID in types) &&
                    (categories.isEmpty() || desc.categoryID in categories) &&
                    (!mine || RLUtils.isInappOwned(desc) || desc.isLocalOwned) &&
                    (query.isNullOrBlank() || desc.title?.contains(query.trim(), ignoreCase = true) == true)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Unread news count for the news badge; no news source feeds it here. */
    val newsUnreadFlow: StateFlow<Int> = MutableStateFlow(0)

    /**
     * Read once at creation; false when no billing controller instance exists, and refreshed by
     * onPurchasesUpdated.
     */
    private val _isPremium = MutableStateFlow(RemixliveBillingController.getInstance()?.hasSubscription() == true)
    val isPremiumStateFlow: StateFlow<Boolean> = _isPremium

    init {
        RemixliveBillingController.getInstance()?.addPurchaseUpdateListener(this)
    }

    fun onStoreLoaded(storeObjectsWrapper: InAppLoader.StoreObjectsWrapper) {
        storeObjects = storeObjectsWrapper
        loadedPacks.value = storeObjectsWrapper.packsList ?: emptyList()
        // Packs with category IDs 3, 1, 3 give [1, 3].
        storeCategories.value = loadedPacks.value.map { it.categoryID }.distinct().sorted()
    }

    fun searchQueryChanged(query: String) {
        // An empty string keeps the bar open; only searchExplicitelyTriggered collapses it.
        _searchQuery.value = query
    }

    /** The keyboard's search action: the list already follows the query, so the bar collapses
     * when it is empty. */
    fun searchExplicitelyTriggered() {
        // A blank query such as "  " becomes null, which collapses the bar; non-blank text is
        // kept.
        if (_searchQuery.value.isNullOrBlank()) _searchQuery.value = null
    }

    fun expandSearchBar() {
        // Only a collapsed bar is opened, so text already typed is kept.
        if (_searchQuery.value == null) _searchQuery.value = ""
    }

    fun toggleFilterEntry(entry: FilterEntry) {
        val key = when (entry.filterType) {
            StoreFilterType.PackType -> FilterPackTypeArgs
            StoreFilterType.CategoryType -> FilterCategoriesArgs
        }
        val selected = savedStateHandle.get<IntArray>(key) ?: intArrayOf()
        // Writes a new array each time, so the saved-state flow sees a change; with [2, 5]
        // selected, toggling 5 leaves [2] and toggling 7 gives [2, 5, 7].
        savedStateHandle[key] =
            if (entry.filterId in selected) selected.filter { it != entry.filterId }.toIntArray()
            else selected + entry.filterId
    }

    fun toggleMyPurchases() {
        savedStateHandle[FilterMyPurchaseArgs] = !filterMyPurchase.value
    }

    override fun onPurchasesUpdated() {
        _isPremium.value = RemixliveBillingController.getInstance()?.hasSubscription() == true
        // Nothing is reapplied before the first store load.
        storeObjects?.let { onStoreLoaded(it) }
    }

    override fun onCleared() {
        // Matches the registration in init so the controller stops calling this instance.
        RemixliveBillingController.getInstance()?.removePurchaseUpdateListener(this)
    }
}
