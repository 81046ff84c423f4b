/*
 * Lists the files of the app's record folder, filtered by the view model's search query and
 * ordered by its current sort. The query and sort arrive as lifecycle-aware flows from
 * RecordingsViewModel; the file list is read from disk only when the folder path, query or sort
 * changes. The search button expands while a query exists, and the more menu's two sort rows send
 * choices back to the view model, which in turn changes the list.
 */
package com.evlevan.remixlive.compose.views.recordings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlevan.common.utils.StorageUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.HomeSearchButton
import com.evlevan.remixlive.compose.components.home.HomeTopBar
import com.evlevan.remixlive.compose.components.home.MoreButton
import com.evlevan.remixlive.compose.components.home.SortItem
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.views.livesets.SortMenuItem
import java.io.File

/** The recordings tab: the recorded files of the record folder, searched and sorted. */
@Composable
fun RecordingsRoute(
    modifier: Modifier = Modifier,
    viewModel: RecordingsViewModel = viewModel(),
    onDismissHome: () -> Unit,
) {
    // A null query means search is closed and an empty one means open with no text; both match
    // every file.
    val query by viewModel.searchQuery.collectAsStateWithLifecycle()
    val currentSort by viewModel.currentSortFlow.collectAsStateWithLifecycle()
    // The path string is a key of the list below, so the folder is listed again only when it
    // changes.
    val recordDir = StorageUtils.getRecordPath(LocalContext.current)
    // The criterion names must match the check below; any criterion other than "name" sorts by
    // date.
    val sortEntries = remember { listOf(SortItem("name", R.string.name_first_cap), SortItem("dateAdded", R.string.date_added)) }
    // Being remembered, the listing does not see files added or removed until a key changes.
    val recordings = remember(recordDir, query, currentSort) {
        // listFiles gives null for a missing or unreadable folder, which orEmpty turns into no
        // files; folders are skipped, and matching ignores case, so "take" matches "Take 2.wav".
        val files = File(recordDir).listFiles()?.filter { it.isFile && it.name.contains(query.orEmpty(), ignoreCase = true) }.orEmpty()
        // Names are lowercased, so "b.wav" follows "A.wav"; the date sort uses last-modified time,
        // oldest first.
        val sorted = if (currentSort.criteriaName == "name") files.sortedBy { it.name.lowercase() } else files.sortedBy { it.lastModified() }
        // Descending just reverses the ascending order.
        if (currentSort.isDescending) sorted.reversed() else sorted
    }
    Scaffold(
        modifier = modifier,
        topBar = {
            HomeTopBar(
                modifier = Modifier,
                title = stringResource(R.string.recordings),
                actions = {
                    HomeSearchButton(
                        modifier = Modifier.height(36.dp).width(if (query != null) 240.dp else 36.dp),
                        query = query.orEmpty(),
                        isExpanded = query != null,
                        onExpandClick = viewModel::startSearch,
                        onQueryChanged = viewModel::searchQueryChanged,
                        onSearch = viewModel::endSearch,
                    )
                    Spacer(Modifier.width(12.dp))
                    MoreButton(
                        modifier = Modifier.size(36.dp),
                        dropDownContent = {
                            LazyColumn(Modifier.width(200.dp)) {
                                // Each sort row reports taps to onSortClick; the new sort then
                                // becomes a key of the remembered list, which is re-sorted.
                                items(sortEntries) { SortMenuItem(it, viewModel::onSortClick, currentSort) }
                            }
                        }
                    )
                },
                onDismissHome = onDismissHome,
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Shown both when the folder is empty or missing and when no file matches the query.
            if (recordings.isEmpty()) item { Text(stringResource(R.string.no_recordings), color = FG1, modifier = Modifier.padding(24.dp)) }
            // Keying by path keeps each row's identity when sorting or filtering reorders the
            // list.
            items(recordings, key = { it.path }) { file ->
                Text(file.name, color = FG1, modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp))
            }
        }
    }
}
