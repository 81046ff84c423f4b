/*
 * Shows the sample library grouped by instrument, with a distinct sample count per instrument, and
 * opens a filtered sample list when a row is tapped. onCreateLoader turns the base class filters
 * (media type, pack, search text, favorites, origin) into a selection for a grouping loader.
 * onLoadFinished builds the adapter on the first result and swaps cursors after that. Row clicks
 * pack the same filters into a Bundle for the navigation delegate. On tablets, tapping the row
 * that is already selected clears the selection and moves focus up instead of navigating.
 */
package com.evlevan.remixlive.fragments

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView

import com.evlevan.common.adapters.RecyclerViewAdapter
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.objects.SamplesLibraryMenuItem
import com.evlevan.common.objects.SamplesLibrarySortItem
import com.evlevan.common.utils.InstrumentUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.adapters.InstrumentsAdapter
import com.evlevan.remixlive.app.HomeActivity
import com.evlevan.remixlive.loaders.SamplesLoaderGroupByInstruments

class InstrumentsFragment : AbstractSamplesLibraryFragment() {

    /**
     * Set only in setRecyclerAdapter, so it refers to the same object as the base adapter once the
     * first load has finished.
     */
    private var instrumentsAdapter: InstrumentsAdapter? = null
    /**
     * Read from the "types" argument in onCreate and forwarded as "types_key" to the sample list.
     */
    private var types: Array<String>? = null

    /**
     * A negative project id means no project is referenced, so every sample is queried; otherwise
     * only that project's samples are queried.
     */
    override fun getDefaultContentUri(): Uri {
        return if (projectIDReferenced < 0) {
            RemixLiveDatabaseHelper.Samples.CONTENT_URI
        } else {
            RemixLiveDatabaseHelper.Packs.getSamplesByProjectUri(projectIDReferenced)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_samples_collection, container, false)
        view.findViewById<View>(R.id.empty_contextual_btn).setOnClickListener {
            // Skips the launch when the fragment has no activity or the activity is already
            // destroyed.
            if (activity != null && !requireActivity().isDestroyed) {
                val homeIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("com.evlevan.home://MainStore?focus=section.free"),
                    activity,
                    HomeActivity::class.java
                )
                homeIntent.putExtra("opened_from_special_location", "SamplesCollection")
                startActivity(homeIntent)
            }
        }
        return view
    }

    override fun onCreateLoader(loaderID: Int, args: Bundle?): Loader<Cursor> {
        // The media type clause is always first, and each later clause adds its own " AND ". For
        // example, pack 5 with favorites on gives "mediaTypeId = ? AND originalPackId= ? AND
        // sampleTracks.isFavorite = ?" with the args [type, "5", "1"].
        val strSelect = StringBuilder("mediaTypeId = ?")
        val selectionArgs: MutableList<String> = ArrayList()
        selectionArgs.add(specificMediaType.toString())

        if (packIDReferenced >= 0) {
            strSelect.append(" AND ")
            strSelect.append("originalPackId").append("= ?")
            selectionArgs.add(packIDReferenced.toString())
        }

        if (!TextUtils.isEmpty(filterSearchText)) {
            val instrumentIds = StringBuilder("(")
            // The search matches the lowercased, localized instrument names, and each matching
            // list index is written into the query as an instrument id.
            for (id in InstrumentUtils.instruments.indices) {
                val tempInstrument = InstrumentUtils.instruments[id]
                val tempName = requireContext().getString(tempInstrument.nameRes).lowercase()
                if (tempName.contains((filterSearchText ?: "").lowercase())) {
                    instrumentIds.append(id).append(", ")
                }
            }
            if (instrumentIds.length > 2) {
                instrumentIds.delete(instrumentIds.length - 2, instrumentIds.length - 1)
            }

            strSelect.append(" AND ").append("sampleTracks").append(".")
                .append("instrumentId").append(" in ").append(instrumentIds).append(")")
        }

        val filterFavorite = filterFavorite
        if (filterFavorite) {
            // Media type is always added first, so the list is never empty here and this check
            // always passes.
            if (selectionArgs.isNotEmpty()) strSelect.append(" AND ")
            strSelect.append("sampleTracks").append(".").append("isFavorite").append(" = ?")
            selectionArgs.add("1")
        }

        if (originTypeFlag >= 0) {
            if (selectionArgs.isNotEmpty()) strSelect.append(" AND ")
            strSelect.append("isUser").append(" = ?")
            selectionArgs.add(originTypeFlag.toString())
        }

        // Column 0 is the instrument id, which onRecyclerItemClick reads with getInt(0). Column 1
        // counts each sample track once per instrument.
        return SamplesLoaderGroupByInstruments(
            requireContext(), contentUri, arrayOf(
                "instrumentId",
                "Count(DISTINCT sampleTracks._id)"
            ), strSelect.toString(), selectionArgs.toTypedArray(), "instrumentId"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        // Passing the first adapter through setRecyclerAdapter also sets instrumentsAdapter, and
        // the !! below depends on that.
        if (mAdapter == null) {
            setRecyclerAdapter(InstrumentsAdapter(context, data))
        } else {
            instrumentsAdapter!!.changeCursor(data)
        }
        // The cast assumes every loader here comes from onCreateLoader.
        instrumentsAdapter?.setTotalSamples((loader as SamplesLoaderGroupByInstruments).totalItems)
        instrumentsAdapter?.setMediaType(specificMediaType)
        // Highlights the instrument passed in the arguments, or -1 (no selection) when none was
        // given.
        instrumentsAdapter?.setSelectedID(arguments?.getInt("instrument_id_key", -1)?.toLong() ?: -1)
        manageEmptyView(data.count <= 0)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Releases the cursor, because the loader is about to close its data.
        instrumentsAdapter?.changeCursor(null)
    }

    override fun setRecyclerAdapter(recyclerAdapter: RecyclerViewAdapter<*>) {
        super.setRecyclerAdapter(recyclerAdapter)
        // Throws ClassCastException if any other adapter type is passed in.
        instrumentsAdapter = recyclerAdapter as InstrumentsAdapter
    }

    override fun onSortItemClick(sortColumnName: String) {
        
    }

    fun setTypes(types: Array<String>) {
        this.types = types
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = this.arguments
        // Missing arguments give an empty title and an empty types array.
        title = arguments?.getString("title_key", "") ?: ""
        types = arguments?.getStringArray("types") ?: arrayOf()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title_key", title)
        outState.putStringArray("types", types)
    }

    override fun onRecyclerItemClick(viewHolder: RecyclerView.ViewHolder, adapterPos: Int, v: View) {
        val args = Bundle()
        val isTablet = resources.getBoolean(R.bool.is_tablet)

        val type = instrumentsAdapter?.getItemViewType(adapterPos)
        // The predefined row opens all samples without an instrument filter. On tablets, -2 marks
        // that row as selected and -1 means nothing is selected.
        if (type != null && type == R.id.media_predefined_item) {
            if (instrumentsAdapter?.selectedID == -2L && isTablet) {
                instrumentsAdapter?.selectedID = -1
                navigationDelegate?.onTabletFocusUp(this@InstrumentsFragment, containerViewId ?: R.id.fragment_container)
            } else {
                if (isTablet) {
                    instrumentsAdapter?.selectedID = -2
                }
                args.putString("title_key", getString(R.string.all_samples))
                args.putParcelable("content_uri", contentUri)
                args.putStringArray("types_key", types)
                args.putInt("media_type", specificMediaType)
                // pass the origin type filter only when one is set
                if (originTypeFlag >= 0) {
                    // Any non-zero flag maps to true, so 1 gives true and 0 gives false; a
                    // negative flag leaves the key out.
                    args.putBoolean("is_user", originTypeFlag != 0)
                }
                args.putLong("pack_id", packIDReferenced)
                args.putLong("project_id", projectIDReferenced)
                args.putBoolean("favorite_only", filterFavorite)
                navigationDelegate?.onNavigateTo(this@InstrumentsFragment, containerViewId ?: R.id.fragment_container, R.id.action_go_to_samples, args)
            }
        } else {
            // Ends the click when there is no adapter to read the row from.
            val itemPosition = instrumentsAdapter?.getCursorAtAdapterPosition(adapterPos) ?: return
            val instrumentId = itemPosition.getInt(0)
            // A second tap on the selected instrument on a tablet deselects it rather than opening
            // the list again.
            if (instrumentsAdapter?.selectedID == instrumentId.toLong() && isTablet) {
                instrumentsAdapter?.selectedID = -1
                navigationDelegate?.onTabletFocusUp(this@InstrumentsFragment, containerViewId ?: R.id.fragment_container)
            } else {
                // An id that InstrumentUtils cannot resolve ends the click without navigating.
                val instrument = InstrumentUtils.getInstrumentFromInstrumentId(instrumentId) ?: return
                if (isTablet) {
                    instrumentsAdapter?.selectedID = instrumentId.toLong()
                }
                args.putString("title_key", getString(instrument.nameRes))
                args.putInt("icon_key", instrument.iconRes)
                args.putParcelable("content_uri", contentUri)
                args.putStringArray("types_key", types)
                args.putInt("instrument_id_key", instrumentId)
                args.putInt("media_type", specificMediaType)
                // pass the origin type filter only when one is set
                if (originTypeFlag >= 0) {
                    args.putBoolean("is_user", originTypeFlag != 0)
                }
                args.putLong("pack_id", packIDReferenced)
                args.putLong("project_id", projectIDReferenced)
                args.putBoolean("favorite_only", filterFavorite)
                navigationDelegate?.onNavigateTo(this@InstrumentsFragment, containerViewId ?: R.id.fragment_container, R.id.action_go_to_samples, args)
            }
        }
    }

    override fun fillMenuOptionItems(
        globalMenuItems: MutableList<SamplesLibraryMenuItem>,
        singleSelectionMenuItems: MutableList<SamplesLibraryMenuItem>,
        sortMenuItems: MutableList<SamplesLibrarySortItem>
    ) {
        // Only global actions are supplied; the single-selection and sort lists are left as passed
        // in.
        globalMenuItems.addAll(
            arrayOf(
                SamplesLibraryMenuItem(
                    R.id.action_import,
                    R.string.import_samples,
                    R.drawable.vector_import_audio
                ),
                SamplesLibraryMenuItem(
                    R.id.action_get_more_packs,
                    R.string.get_more_packs,
                    R.drawable.vector_caddie
                ),
                SamplesLibraryMenuItem(
                    R.id.action_import_unmix,
                    R.string.unmix_import_track,
                    R.drawable.vector_unmix_and_import
                )
            )
        )
    }

}
