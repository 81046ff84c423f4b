/*
 * Lists rows from the packs provider in one of two modes, read from the arguments in onCreate. In
 * project mode the CursorLoader selects user rows whose name contains the search text, ordered by
 * currentSort. sortProjects and onSearchQueryChanged are what change that query. In library mode
 * the query is narrowed by the page's media type and the display_factory flag. A tap on a row
 * either loads the project or navigates to the instruments page.
 */
package com.evlevan.remixlive.fragments

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import com.evlevan.common.controllers.PackController
import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs
import com.evlevan.common.objects.PackWrapperInfo
import com.evlevan.common.objects.SamplesLibraryMenuItem
import com.evlevan.common.objects.SamplesLibrarySortItem
import com.evlevan.remixlive.R
import com.evlevan.remixlive.adapters.LibraryRowsAdapter
import com.evlevan.remixlive.app.HomeActivity
import com.evlevan.remixlive.compose.components.home.CurrentSort

/**
 * The packs and projects from the provider. On the home (no "simple_version_key"), the user's
 * projects, sorted and searched as the projects tab says; tapping one loads it through PackController
 * and dismisses the home. In the samples library ("simple_version_key"), the packs holding samples of
 * the page's media type, the factory ones only with "display_factory"; tapping one browses its samples
 * by instrument.
 */
class SamplePackFragment : AbstractSamplesLibraryFragment() {
    /**
     * Most recently opened first by default; sortProjects skips a sort equal to this one, so
     * sending the same sort again does not reload.
     */
    private var currentSort = CurrentSort("dateLastOpened", true)
    private var simpleVersion = false
    private var displayFactory = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without arguments the fragment is in project mode, and factory packs are shown.
        simpleVersion = arguments?.getBoolean("simple_version_key", false) ?: false
        displayFactory = arguments?.getBoolean("display_factory", true) ?: true
        super.onCreate(savedInstanceState)
    }

    override fun getDefaultContentUri(): Uri = Packs.CONTENT_URI

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_samples_collection, container, false)

    fun sortProjects(sort: CurrentSort) {
        if (sort == currentSort) return
        currentSort = sort
        if (isAdded) loaderManager.restartLoader(R.id.loader_content, null, this)
    }

    fun onSearchQueryChanged(query: String) {
        manageTextChange(query)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        if (!simpleVersion) {
            // Example: CurrentSort("dateLastOpened", true) gives "dateLastOpened DESC"; with false
            // it is plain "dateLastOpened", which SQL sorts ascending.
            val order = currentSort.criteriaName + if (currentSort.isDescending) " DESC" else ""
            // The search text is wrapped in % as a LIKE argument, so a null or empty filter
            // matches every name.
            return CursorLoader(
                requireContext(), contentUri, null, "isUser = 1 AND name LIKE ?",
                arrayOf("%${filterSearchText ?: ""}%"), order
            )
        }
        // A negative specificMediaType means no media filter, and the plain packs URI is queried.
        val uri = if (specificMediaType >= 0) Packs.getPacksContainingMediaTypeUri(specificMediaType) else contentUri
        // Without display_factory only rows with isUser = 1 are kept.
        return if (displayFactory) CursorLoader(requireContext(), uri, null, null, null, Packs.DEFAULT_SORT_ORDER)
        else CursorLoader(requireContext(), uri, null, "isUser = ?", arrayOf("1"), Packs.DEFAULT_SORT_ORDER)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        showRows(data, "displayName", null, 0)
        // An empty cursor shows the empty view.
        manageEmptyView(data.count <= 0)
    }

    /**
     * Detaches the cursor that the loader is about to close.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        (mAdapter as? LibraryRowsAdapter)?.changeCursor(null)
    }

    override fun onRecyclerItemClick(viewHolder: RecyclerView.ViewHolder, adapterPos: Int, v: View) {
        // A position with no cursor row is ignored.
        val cursor = mAdapter?.getCursorAtAdapterPosition(adapterPos) ?: return
        val pack = PackWrapperInfo(cursor)
        if (!simpleVersion) {
            PackController.instance?.loadPack(pack.packId, false, null)
            (activity as? HomeActivity)?.onDismissHome()
            return
        }
        val args = Bundle()
        args.putString("title_key", pack.name)
        args.putInt("media_type", specificMediaType)
        // A project's samples are those on its pads; a pack's, those it brought.
        val isProject = cursor.getInt(cursor.getColumnIndexOrThrow("isUser")) != 0
        // A missing isUser column throws here rather than picking the wrong key.
        args.putLong(if (isProject) "project_id" else "pack_id", pack.packId)
        // Falls back to R.id.fragment_container when no container id is set.
        navigationDelegate?.onNavigateTo(this, containerViewId ?: R.id.fragment_container, R.id.action_go_to_instruments, args)
    }

    override fun onSortItemClick(sortColumnName: String) {
    }

    override fun fillMenuOptionItems(
        globalMenuItems: MutableList<SamplesLibraryMenuItem>,
        singleSelectionMenuItems: MutableList<SamplesLibraryMenuItem>,
        sortMenuItems: MutableList<SamplesLibrarySortItem>
    ) {
    }
}
