/*
 * Shows the fixed entry rows of the samples root, each with a count for the page's media type. One
 * aggregate query returns three numbers. onLoadFinished turns them into a five-row in-memory
 * cursor, which the base class's showRows displays. A tap navigates with arguments chosen by the
 * entry's id.
 */
package com.evlevan.remixlive.fragments

import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.objects.SamplesLibraryMenuItem
import com.evlevan.common.objects.SamplesLibrarySortItem
import com.evlevan.remixlive.R

/**
 * The root page of the samples: the ways to browse them (by instrument, by pack, the loops, the
 * shots, the favourites), each with its count of samples of the page's media type.
 */
class SimpleSampleTypeFragment : AbstractSamplesLibraryFragment() {

    override fun getDefaultContentUri(): Uri = RemixLiveDatabaseHelper.Samples.CONTENT_URI

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_samples_collection, container, false)

    /**
     * One row of three aggregates over the media type's samples. In SQLite "typeId = 0" evaluates
     * to 1 or 0, so its SUM counts rows whose typeId is 0; SUM(isFavorite) adds the favourite
     * flags.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> = CursorLoader(
        requireContext(), contentUri,
        arrayOf("COUNT(*)", "SUM(typeId = 0)", "SUM(isFavorite)"), "mediaTypeId = ?", arrayOf(specificMediaType.toString()), null
    )

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        var total = 0
        var loops = 0
        var favorites = 0
        // With no result row, all three counts stay 0.
        if (data.moveToFirst()) {
            total = data.getInt(0)
            loops = data.getInt(1)
            favorites = data.getInt(2)
        }
        // The _id column carries the ENTRY_ constants that onRecyclerItemClick compares with the
        // adapter's item id.
        val entries = MatrixCursor(arrayOf("_id", "title", "count"))
        entries.addRow(arrayOf<Any>(ENTRY_INSTRUMENTS, getString(R.string.instruments), total))
        // The packs entry shows no count.
        entries.addRow(arrayOf<Any>(ENTRY_PACKS, getString(R.string.packs), ""))
        entries.addRow(arrayOf<Any>(ENTRY_LOOPS, getString(R.string.loops), loops))
        // Shots are every sample not counted as a loop: 120 in total with 45 loops gives 75.
        entries.addRow(arrayOf<Any>(ENTRY_SHOTS, getString(R.string.shots), total - loops))
        entries.addRow(arrayOf<Any>(ENTRY_FAVORITES, getString(R.string.favorites), favorites))
        showRows(entries, "title", "count", 0)
        // There are always five rows, so the empty view stays hidden.
        manageEmptyView(false)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    override fun onRecyclerItemClick(viewHolder: RecyclerView.ViewHolder, adapterPos: Int, v: View) {
        val entry = mAdapter?.getItemId(adapterPos) ?: return
        val cursor = mAdapter?.getCursorAtAdapterPosition(adapterPos) ?: return
        val args = Bundle()
        args.putString("title_key", cursor.getString(cursor.getColumnIndexOrThrow("title")))
        args.putInt("media_type", specificMediaType)
        // Instruments and packs pass only the title and the media type; loops, shots and
        // favourites add their own filter argument.
        when (entry) {
            ENTRY_LOOPS -> args.putStringArray("types", arrayOf("loop"))
            ENTRY_SHOTS -> args.putStringArray("types", arrayOf("fx", "drum", "note"))
            ENTRY_FAVORITES -> args.putBoolean("favorite_only", true)
        }
        // Only the packs entry uses the packs action; every other entry navigates through the
        // instruments action.
        val action = if (entry == ENTRY_PACKS) R.id.action_go_to_packs else R.id.action_go_to_instruments
        navigationDelegate?.onNavigateTo(this, containerViewId ?: R.id.fragment_container, action, args)
    }

    override fun onSortItemClick(sortColumnName: String) {
    }

    override fun fillMenuOptionItems(
        globalMenuItems: MutableList<SamplesLibraryMenuItem>,
        singleSelectionMenuItems: MutableList<SamplesLibraryMenuItem>,
        sortMenuItems: MutableList<SamplesLibrarySortItem>
    ) {
    }

    /**
     * Row ids for onLoadFinished, in the order the rows are added.
     */
    private companion object {
        const val ENTRY_INSTRUMENTS = 0L
        const val ENTRY_PACKS = 1L
        const val ENTRY_LOOPS = 2L
        const val ENTRY_SHOTS = 3L
        const val ENTRY_FAVORITES = 4L
    }
}
