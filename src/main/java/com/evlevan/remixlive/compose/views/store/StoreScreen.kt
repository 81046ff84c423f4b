/*
 * Builds the store screen. A route reads the view model's state flows with lifecycle awareness and
 * passes plain values and callbacks to a stateless screen. That screen puts a top bar of news,
 * search, filter and purchases buttons inside a scaffold, above a view-based store list hosted
 * through view binding. State flows down as arguments, and user actions go back up as view model
 * method references. The only local state is whether the filter dropdown is open. The hosted store
 * view is set up once when it is inflated and receives the current packs list on every update
 * pass.
 */
package com.evlevan.remixlive.compose.views.store

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Badge
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlevan.common.objects.InAppDesc
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.ComposePopoverDialog
import com.evlevan.remixlive.compose.components.HomeSearchButton
import com.evlevan.remixlive.compose.components.home.HomeTopBar
import com.evlevan.remixlive.compose.drawables.ArrowDirection
import com.evlevan.remixlive.compose.theme.AccentColor
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FillGrey1
import com.evlevan.remixlive.compose.theme.FillGrey2
import com.evlevan.remixlive.compose.theme.FillGrey3
import com.evlevan.remixlive.databinding.StoreLayoutBinding
import com.evlevan.remixlive.loaders.InAppLoader

/**
 * Connects the view model to StoreScreen. Each flow is collected so that changes cause
 * recomposition, and the view model callbacks are passed as method references so the screen never
 * touches the view model directly.
 */
@Composable
fun StoreRoute(
    modifier: Modifier = Modifier,
    viewModel: StoreViewModel = viewModel(),
    onNewsClick: () -> Unit,
    focus: String? = null,
    openAfterFocus: Boolean? = null,
    onDismissHome: () -> Unit
) {
    // The query is nullable, and null means the search bar is collapsed, so one value drives both
    // the text and the expanded flag. For example, null gives text "" and isSearchExpanded false,
    // while "" gives an expanded bar with empty text.
    val searchQuery by viewModel.searchQuery.collectAsStateWithLifecycle()
    val isFiltered by viewModel.isPackFiltered.collectAsStateWithLifecycle()
    val isFilterActive by viewModel.isFilterActive.collectAsStateWithLifecycle()
    val isMyPurchases by viewModel.filterMyPurchase.collectAsStateWithLifecycle()
    val filterPackTypes by viewModel.filterPackTypeEntries.collectAsStateWithLifecycle()
    val filterCategories by viewModel.filterCategoryEntries.collectAsStateWithLifecycle()
    val currentPacksList by viewModel.currentPacksList.collectAsStateWithLifecycle()
    val newsUnreadCount by viewModel.newsUnreadFlow.collectAsStateWithLifecycle()
    val isPremium by viewModel.isPremiumStateFlow.collectAsStateWithLifecycle()
    // Any navigation callback and the focus arguments come from the caller, and every other
    // callback targets the view model.
    StoreScreen(
        modifier = modifier,
        searchQuery = searchQuery ?: "",
        onSearchChanged = viewModel::searchQueryChanged,
        onSearchTriggered = viewModel::searchExplicitelyTriggered,
        onSearchCollapsedClick = viewModel::expandSearchBar,
        isSearchExpanded = searchQuery != null,
        onFilterEntryClick = viewModel::toggleFilterEntry,
        arePacksFiltered = isFiltered,
        isFilterActive = isFilterActive,
        isInMyPurchases = isMyPurchases,
        onMyPurchasesClick = viewModel::toggleMyPurchases,
        filterPackTypes = filterPackTypes,
        filterCategories = filterCategories,
        currentPacksList = currentPacksList,
        onStoreLoaded = viewModel::onStoreLoaded,
        newsUnreadCount = newsUnreadCount,
        onNewsClick = onNewsClick,
        focus = focus,
        openAfterFocus = openAfterFocus,
        onDismissHome = onDismissHome,
        isPremium = isPremium
    )
}

/**
 * Stateless: everything shown comes in as parameters, and every change goes out through the
 * callbacks, so previews or tests can supply fixed values.
 */
@Composable
fun StoreScreen(
    modifier: Modifier,
    searchQuery: String,
    onSearchChanged: (String) -> Unit,
    onSearchTriggered: () -> Unit,
    onSearchCollapsedClick: () -> Unit,
    isSearchExpanded: Boolean,
    onFilterEntryClick: (FilterEntry) -> Unit,
    arePacksFiltered: Boolean,
    isFilterActive: Boolean,
    isInMyPurchases: Boolean,
    onMyPurchasesClick: () -> Unit,
    filterPackTypes: List<FilterEntry>,
    filterCategories: List<FilterEntry>,
    currentPacksList: List<InAppDesc>,
    onStoreLoaded: (InAppLoader.StoreObjectsWrapper) -> Unit,
    newsUnreadCount: Int,
    onNewsClick: () -> Unit,
    focus: String? = null,
    openAfterFocus: Boolean? = null,
    onDismissHome: () -> Unit,
    isPremium: Boolean
) {
    // The scaffold's padding keeps the hosted view below the top bar. The binding factory runs
    // only when the view is first created, so setup receives onStoreLoaded, focus and
    // openAfterFocus a single time. The update block runs after inflation and again whenever
    // currentPacksList or arePacksFiltered change, pushing them into storeView.
    Scaffold(
        modifier = modifier,
        topBar =  {
            TopBar(
                modifier = Modifier,
                query = searchQuery,
                onSearchChanged = onSearchChanged,
                onSearchCollapsedClick = onSearchCollapsedClick,
                onSearchTriggered = onSearchTriggered,
                isSearchExpanded = isSearchExpanded,
                isInMyPurchases = isInMyPurchases,
                isFilterActive = isFilterActive,
                onFilterEntryClick = onFilterEntryClick,
                onMyPurchasesClick = onMyPurchasesClick,
                filterPackTypes = filterPackTypes,
                filterCategories = filterCategories,
                newsUnreadCount = newsUnreadCount,
                onNewsClick = onNewsClick,
                onDismissHome = onDismissHome,
                isPremium = isPremium
            )
        }
    ) { paddingValues ->
        AndroidViewBinding(
            factory = { inflater, parent, attachToParent ->
                StoreLayoutBinding.inflate(inflater, parent, attachToParent).also { binding ->
                    binding.storeView.setup(onStoreLoaded, focus, openAfterFocus)
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            update = {
                storeView.setPacks(currentPacksList, arePacksFiltered)
            }
        )
    }
}

/**
 * Lays out the top bar's action row. When the search bar is expanded, the news button and its
 * spacer are removed, and the search button widens from 36 dp to 240 dp to use that space.
 */
@Composable
fun TopBar(
    modifier: Modifier,
    query: String,
    onSearchChanged: (String) -> Unit,
    onSearchCollapsedClick: () -> Unit,
    onSearchTriggered: () -> Unit,
    isSearchExpanded: Boolean,
    isInMyPurchases: Boolean,
    isFilterActive: Boolean,
    onFilterEntryClick: (FilterEntry) -> Unit,
    onMyPurchasesClick: () -> Unit,
    filterPackTypes: List<FilterEntry>,
    filterCategories: List<FilterEntry>,
    newsUnreadCount: Int,
    onNewsClick: () -> Unit,
    onDismissHome: () -> Unit,
    isPremium: Boolean
) {
    // onBackClick is null, and the title and icon are fixed resources, so only the action row
    // changes with state.
    HomeTopBar(
        modifier = modifier,
        title = stringResource(id = R.string.packs_features),
        icon = {
            Icon(
                painter = painterResource(R.drawable.vector_store),
                contentDescription = null
            )
        },
        onBackClick = null,
        content = {
            if (!isSearchExpanded) {
                // A higher zIndex than the search button's 2 makes this button and its badge draw
                // above the search button if the two overlap.
                NewsButton(
                    modifier = Modifier
                        .size(36.dp)
                        .zIndex(3f),
                    unreadCount = newsUnreadCount,
                    onNewsClick = onNewsClick
                )
                // The spacer sits inside the same branch, so an expanded search bar leaves no
                // leading gap.
                Spacer(modifier = Modifier.width(12.dp))
            }
            HomeSearchButton(
                modifier = Modifier
                    .height(36.dp)
                    .width(
                        if (isSearchExpanded) 240.dp else 36.dp
                    )
                    .zIndex(2f),
                isExpanded = isSearchExpanded,
                onCollapsedClick = onSearchCollapsedClick,
                onSearchChanged = onSearchChanged,
                query = query,
                onSearchTriggered = onSearchTriggered,
            )
            Spacer(modifier = Modifier.width(12.dp))
            FilterButton(
                modifier = Modifier.size(36.dp), // same size as my purchases button
                isFilterActive = isFilterActive,
                filterPackTypes = filterPackTypes,
                filterCategories = filterCategories,
                onEntryClick = onFilterEntryClick
            )
            Spacer(modifier = Modifier.width(12.dp))
            if (!isPremium) {
                // Shown only to non-premium users. Premium users get no My Purchases toggle, so
                // the filter button ends the row.
                MyPurchasesButton(
                    modifier = Modifier.size(36.dp),
                    isInMyPurchases = isInMyPurchases,
                    onMyPurchasesClick = onMyPurchasesClick
                )
            }
        },
        onDismissHome = onDismissHome
    )
}

/**
 * Round news button of whatever size the caller's modifier gives, with a count badge at its
 * corner.
 */
@Composable
fun NewsButton(
    modifier: Modifier,
    unreadCount: Int,
    onNewsClick: () -> Unit
) {
    // The badge slot is filled only when unreadCount is positive, so zero or a negative count
    // shows no badge. The offset moves the badge 8 dp left and 8 dp down, toward the button.
    BadgedBox(
        badge = {
            if (unreadCount > 0) {
                Badge(
                    modifier = Modifier.offset(
                        x = (-8).dp,
                        y = 8.dp
                    )
                ) {
                    // The full count is printed with no cap, so 120 shows as "120".
                    Text(text = unreadCount.toString())
                }
            }
        },
        modifier = modifier
    ) {
        // fillMaxSize fills the box the caller sized, 36 dp in TopBar. Zero content padding stops
        // the default button padding from squeezing the icon.
        Button(
            onClick = onNewsClick,
            modifier = Modifier.fillMaxSize(),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = FillGrey2,
                contentColor = FG1
            ),
            contentPadding = PaddingValues(0.dp)
        ) {
            Icon(
                painter = painterResource(R.drawable.vector_news),
                contentDescription = null
            )
        }
    }
}

/**
 * Toggle-style button. When isInMyPurchases is true, both the icon tint and a 1 dp border switch
 * to the accent colour. Otherwise the icon uses FG1 and there is no border.
 */
@Composable
fun MyPurchasesButton(
    modifier: Modifier,
    isInMyPurchases: Boolean,
    onMyPurchasesClick: () -> Unit
) {
    Button(
        onClick = onMyPurchasesClick,
        modifier = modifier,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = FillGrey2,
            contentColor =
                if (isInMyPurchases) AccentColor
                else FG1
        ),
        contentPadding = PaddingValues(0.dp),
        border =
            if (isInMyPurchases) BorderStroke(1.dp, AccentColor)
            else null
    ) {
        // The tint repeats the content colour choice, so the icon matches the button's active
        // state.
        Icon(
            painter = painterResource(R.drawable.vector_my_purchases),
            contentDescription = stringResource(R.string.edit),
            tint =
                if (isInMyPurchases) AccentColor
                else FG1
        )
    }
}

/**
 * Round button that opens a popover listing pack types and categories as selectable filter
 * entries.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FilterButton(
    modifier: Modifier,
    isFilterActive: Boolean,
    filterPackTypes: List<FilterEntry>,
    filterCategories: List<FilterEntry>,
    onEntryClick: (FilterEntry) -> Unit,
) {
    // remember keeps the open flag across recompositions but not after this button leaves
    // composition. Clicking the button flips it, and dismissing the popover clears it.
    var dropDownOpened by remember { mutableStateOf(false) }

    // The Box wraps both the button and the popover, so the popover is placed relative to the
    // button.
    Box(modifier = modifier) {
        // Two separate signals: the container turns FillGrey3 with an accent border while the
        // dropdown is open, and the icon turns accent while any filter is active.
        Button(
            onClick = { dropDownOpened = !dropDownOpened },
            modifier = Modifier.fillMaxSize(),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor =
                    if (dropDownOpened) FillGrey3
                    else FillGrey2,
                contentColor =
                    if (isFilterActive) AccentColor
                    else FG1
            ),
            contentPadding = PaddingValues(0.dp),
            border =
                if (dropDownOpened) BorderStroke(1.dp, AccentColor)
                else null
        ) {
            Icon(
                painter = painterResource(R.drawable.vector_filter),
                contentDescription = stringResource(R.string.edit),
                tint =
                    if (isFilterActive) AccentColor
                    else FG1
            )
        }
        // The popover's arrow points up toward the button, and its background matches the
        // HeaderItem background.
        ComposePopoverDialog(
            expanded = dropDownOpened,
            onDismissRequest = { dropDownOpened = false },
            arrowDirection = ArrowDirection.Top,
            backgroundColor = FillGrey1
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // One lazy list holds both sections. Each section has its own sticky header, which
                // stays pinned at the top while that section's items scroll under it.
                LazyColumn(modifier = Modifier) {
                    stickyHeader {
                        HeaderItem(
                            text = stringResource(id = R.string.pack_type),
                            modifier = Modifier
                        )
                    }
                    // Items are looked up by index with no keys, so list position identifies each
                    // row. Clicking an entry only calls onEntryClick and does not close the
                    // popover, so several entries can be toggled in one visit.
                    items(count = filterPackTypes.count()) { index ->
                        val filterEntry = filterPackTypes[index]
                        FilterEntryItem(
                            modifier = Modifier,
                            filterEntry = filterEntry,
                            onEntryClick = onEntryClick,
                        )
                    }
                    stickyHeader {
                        HeaderItem(
                            text = stringResource(id = R.string.categories),
                            modifier = Modifier
                        )
                    }
                    // The categories section uses the same row composable and the same callback as
                    // pack types, so the receiver tells the two apart only by the FilterEntry it
                    // gets.
                    items(count = filterCategories.count()) { index ->
                        val filterEntry = filterCategories[index]
                        FilterEntryItem(
                            modifier = Modifier,
                            filterEntry = filterEntry,
                            onEntryClick = onEntryClick,
                        )
                    }
                }
            }
        }
    }

}

/**
 * Section title for the filter list. Its solid FillGrey1 background hides the rows scrolling
 * beneath it while it is pinned as a sticky header.
 */
@Composable
fun HeaderItem(
    modifier: Modifier,
    text: String
) {
    Box(
        modifier = modifier
            .background(color = FillGrey1)
            .padding(vertical = 0.dp, horizontal = 12.dp)
    ) {
        Text(
            text = text,
            modifier = Modifier.align(Alignment.CenterStart),
            fontWeight = FontWeight.Bold,
            fontSize = 18.sp,
            color = Color.White
        )
    }
}

/**
 * Filter category or Pack Type
 */
@Composable
fun FilterEntryItem(
    modifier: Modifier,
    filterEntry: FilterEntry,
    onEntryClick: (FilterEntry) -> Unit,
){
    // clickable comes before padding, so the horizontal padding is part of the touch target and
    // the whole row reacts to a tap.
    Row(
        modifier = modifier
            .clickable(onClick = { onEntryClick(filterEntry) })
            .padding(vertical = 0.dp, horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // checkmark for selected
        if (filterEntry.isSelected) {
            // A 12 dp check icon marks a selected entry. The selection state comes from the entry
            // itself, so the mark changes only when a new list arrives from above.
            Icon(
                painter = painterResource(R.drawable.vector_check),
                contentDescription = null,
                modifier = Modifier.size(12.dp)
            )
        } else {
            // An empty box of the same 12 dp size keeps unselected titles lined up with selected
            // ones.
            Box(modifier = Modifier.size(12.dp))
        }
        // The title is shown as given, with no styling, unlike the bold white section headers.
        Text(filterEntry.title)
    }
}
