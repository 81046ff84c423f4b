/*
 * Builds the projects home screen in Compose. ProjectsRoute reads the search query and sort state
 * from ProjectsViewModel and passes them as plain values and lambdas to the stateless
 * ProjectsScreen. ProjectsScreen puts TopBar in a Scaffold and shows the project content through
 * an AndroidViewBinding, whose update callback is rebuilt when the sort or query changes. TopBar
 * holds the add, search and overflow buttons, and the overflow opens MoreMenu with a header, a
 * divider and the sort choices. User actions travel back up as callbacks to the view model or to
 * the route's caller.
 */
package com.evlevan.remixlive.compose.views.projects

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.HomeSearchButton
import com.evlevan.remixlive.compose.components.home.AddButton
import com.evlevan.remixlive.compose.components.home.CurrentSort
import com.evlevan.remixlive.compose.components.home.HomeTopBar
import com.evlevan.remixlive.compose.components.home.MoreButton
import com.evlevan.remixlive.compose.components.home.SortItem

@Composable
fun ProjectsRoute(
    modifier: Modifier = Modifier,
    viewModel: ProjectsViewModel = viewModel(),
    onManagePacksClick: () -> Unit,
    onNewProjectClick: (String) -> Unit,
    shouldOpenNewProjectAI: Boolean = false,
    onDismissHome: () -> Unit
) {
    // The query is nullable: null means the search bar is collapsed, and any non-null value, even
    // an empty one, means it is expanded. That is why isSearchExpanded below tests against null.
    val query by viewModel.searchQuery.collectAsStateWithLifecycle()
    val currentSort by viewModel.currentSortFlow.collectAsStateWithLifecycle()

    // remember has no key, so the flag is taken from shouldOpenNewProjectAI only on first
    // composition. Later changes to that parameter are ignored while this composable stays in the
    // tree.
    var openNewProjectAI by remember { mutableStateOf(shouldOpenNewProjectAI) }

    // Forward the one-shot request to open the AI project creation on first composition
    LaunchedEffect(Unit) {
        if (openNewProjectAI) onNewProjectClick("OpenNewProjectAI")
        openNewProjectAI = false
    }

    // Both new-project paths reach the same caller lambda. The add button sends an empty string,
    // while the first-composition effect sends "OpenNewProjectAI". The caller can only tell them
    // apart by that argument.
    ProjectsScreen(
        modifier = modifier,
        searchQuery = query.orEmpty(),
        onSearchChanged = { viewModel.searchQueryChanged(it) },
        onSearchTriggered = { viewModel.searchExplicitelyTriggered() },
        onSearchCollapsedClick = { viewModel.expandSearchBar() },
        isSearchExpanded = query != null,
        onManagePacksClick = onManagePacksClick,
        onNewProjectClick = { onNewProjectClick("") },
        currentSort = currentSort,
        onSortClick = viewModel::onSortClick,
        onDismissHome = onDismissHome,
    )
}

@Composable
fun ProjectsScreen(
    modifier: Modifier,
    searchQuery: String,
    onSearchChanged: (String) -> Unit,
    onSearchTriggered: () -> Unit,
    onSearchCollapsedClick: () -> Unit,
    isSearchExpanded: Boolean,
    onManagePacksClick: () -> Unit,
    onNewProjectClick: () -> Unit,
    currentSort: CurrentSort,
    onSortClick: (SortItem) -> Unit,
    onDismissHome: () -> Unit,
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            TopBar(
                modifier = Modifier,
                query = searchQuery,
                onSearchChanged = onSearchChanged,
                onSearchTriggered = onSearchTriggered,
                onSearchCollapsedClick = onSearchCollapsedClick,
                isSearchExpanded = isSearchExpanded,
                onManagePacksClick = onManagePacksClick,
                currentSort = currentSort,
                onSortClick = onSortClick,
                onNewProjectClick = onNewProjectClick,
                onDismissHome = onDismissHome,
            )
        }
    ) { paddingValues ->
        val update = remember(currentSort, searchQuery) {
            // Keyed on currentSort and searchQuery, so the same updater instance is reused while
            // both stay equal. A new one carrying the new values is handed to the binding when
            // either changes.
            ProjectsBindingUpdater(currentSort, searchQuery)
        }
        // The Scaffold's padding is applied here so the bound view starts below the top bar
        // instead of under it.
        AndroidViewBinding(
            factory = ProjectsBindingInflater,
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            update = update
        )
    }
}

@Composable
fun TopBar(
    modifier: Modifier,
    query: String,
    onSearchChanged: (String) -> Unit,
    onSearchCollapsedClick: () -> Unit,
    onSearchTriggered: () -> Unit,
    isSearchExpanded: Boolean,
    onManagePacksClick: () -> Unit,
    onSortClick: (SortItem) -> Unit,
    currentSort: CurrentSort,
    onNewProjectClick: () -> Unit,
    onDismissHome: () -> Unit
) {
    // Built once per composition of TopBar, since remember has no keys. Each entry pairs a sort
    // key string with its label resource. The list order here is the order the choices appear in
    // MoreMenu.
    val sortEntries = remember {
        listOf(
            SortItem(
                "displayName",
                R.string.name_first_cap
            ),
            SortItem(
                "keyId",
                R.string.key
            ),
            SortItem(
                "dateAdded",
                R.string.date_added
            ),
            SortItem(
                "dateLastOpened",
                R.string.date_played
            )
        )
    }
    // The search button's width follows isSearchExpanded: a 36dp square icon when collapsed, and a
    // 240dp field when expanded, with a fixed 36dp height in both cases.
    HomeTopBar(
        title = stringResource(R.string.projects),
        modifier = modifier,
        onDismissHome = onDismissHome,
        beforeTitleContent = {
            AddButton(
                modifier = Modifier.size(40.dp),
                onClick = onNewProjectClick
            )
        },
        actions = {
            HomeSearchButton(
                modifier = Modifier
                    .height(36.dp)
                    .width(if (isSearchExpanded) 240.dp else 36.dp),
                query = query,
                onSearchTriggered = onSearchTriggered,
                onSearchChanged = onSearchChanged,
                isSearchExpanded = isSearchExpanded,
                onSearchCollapsedClick = onSearchCollapsedClick,
            )
            Spacer(Modifier.width(12.dp))
            MoreButton(
                modifier = Modifier
                    .size(36.dp),
                dropDownContent = {
                    MoreMenu(
                        onSortClick = onSortClick,
                        onManagePacksClick = onManagePacksClick,
                        sortEntries = sortEntries,
                        currentSort = currentSort
                    )
                }
            )
        }
    )
}

@Composable
fun MoreMenu(
    onSortClick: (SortItem) -> Unit,
    onManagePacksClick: () -> Unit,
    sortEntries: List<SortItem>,
    currentSort: CurrentSort
) {
    // Rows are spaced 4dp apart: the header with the manage-packs action comes first, then a
    // divider, then one row per sort entry.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        item { ProjectsMoreMenuHeader(onManagePacksClick) }

        item { ListDivider() }

        // Each row gets the shared currentSort and onSortClick. A tap hands that row's SortItem up
        // through TopBar and ProjectsScreen to the view model's onSortClick.
        items(sortEntries) { sortItem ->
            ProjectsMoreMenuItem(
                sortItem = sortItem,
                currentSort = currentSort,
                onSortClick = onSortClick
            )
        }
    }
}
