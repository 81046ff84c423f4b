/*
 * Lists the samples of one media type that the arguments and the base class's filters select, and
 * lets the user preview or open each one. onCreateLoader builds the query, and
 * SamplesWithPacksLoader returns the rows together with a map of their packs. onLoadFinished hands
 * the rows to the base class's adapter. A tap on a row's icon starts or stops the engine's preview
 * player. Starting a preview takes two steps: preview() records the sample and launches the load
 * off the main thread, then onPreviewSampleLoaded starts playback once the engine reports the
 * load. That report arrives only through the player listener that engineDidStart registers while
 * the fragment is between onResume and onPause.
 */
package com.evlevan.remixlive.fragments

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.objects.SamplesLibraryMenuItem
import com.evlevan.common.objects.SamplesLibrarySortItem
import com.evlevan.common.utils.ParamConverterUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.adapters.LibraryRowsAdapter
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.loaders.SamplesWithPacksLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The samples (or sequences) that the navigation arguments select: of an instrument, of a pack or a
 * project, of some sample types, the user's own or the packs' ones, the favourites. The play icon of a
 * row previews its sample; a tap on the row opens its details.
 */
class SamplesFragment : AbstractSamplesLibraryFragment(), RLEngine.Listener {

    /**
     * Instrument to filter by, read from "instrument_id_key"; -1 (the default) adds no instrument
     * condition.
     */
    private var instrumentId = -1
    /**
     * Sample type names from "types_key", turned into type ids by onCreateLoader; empty means
     * every type.
     */
    private var types: Array<String> = arrayOf()
    /** The sample that the preview player was asked to play, or -1. */
    private var previewingSampleId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle both fields keep their "no filter" defaults.
        instrumentId = arguments?.getInt("instrument_id_key", -1) ?: -1
        types = arguments?.getStringArray("types_key") ?: arrayOf()
    }

    /**
     * A negative projectIDReferenced means the whole samples table; otherwise only the referenced
     * project's samples are queried.
     */
    override fun getDefaultContentUri(): Uri =
        if (projectIDReferenced < 0) RemixLiveDatabaseHelper.Samples.CONTENT_URI
        else RemixLiveDatabaseHelper.Packs.getSamplesByProjectUri(projectIDReferenced)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_samples_collection, container, false)

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Each condition is SQL with "?" placeholders, and its values are appended to
        // selectionArgs in the same order, so placeholders and arguments stay paired; the media
        // type condition is always present.
        val selection = StringBuilder("sampleTracks.mediaTypeId = ?")
        val selectionArgs = mutableListOf(specificMediaType.toString())
        // Appends one condition and its values together, so a placeholder is never added without
        // its argument.
        fun and(condition: String, vararg values: String) {
            selection.append(" AND ").append(condition)
            selectionArgs.addAll(values)
        }
        if (instrumentId >= 0) and("sampleTracks.instrumentId = ?", instrumentId.toString())
        if (packIDReferenced >= 0) and("sampleTracks.originalPackId = ?", packIDReferenced.toString())
        // A negative originTypeFlag accepts both origins; otherwise its value must equal isUser.
        if (originTypeFlag >= 0) and("sampleTracks.isUser = ?", originTypeFlag.toString())
        if (filterFavorite) and("sampleTracks.isFavorite = ?", "1")
        if (types.isNotEmpty()) {
            // One placeholder per type: for ["loop", "drum"] the clause becomes
            // "sampleTracks.typeId IN (?,?)" with the two ids from ParamConverterUtils as
            // arguments.
            and("sampleTracks.typeId IN (" + types.joinToString(",") { "?" } + ")",
                *types.map { ParamConverterUtils.getTypeIdFromString(it).toString() }.toTypedArray())
        }
        // The search text may match anywhere in the name: "kick" becomes the pattern "%kick%".
        if (!TextUtils.isEmpty(filterSearchText)) and("sampleTracks.name LIKE ?", "%$filterSearchText%")
        // A sample on several pads of a project comes once.
        val uri = contentUri.buildUpon().appendQueryParameter("distinct", "true").build()
        // Each column is qualified with sampleTracks and aliased back to its bare name, because
        // the cursor is read by those bare names here and by SamplesWithPacksLoader
        // ("originalPackId").
        val projection = arrayOf("_id", "name", "isUser", "filePath", "beats_float", "bpm", "typeId", "originalPackId")
            .map { "sampleTracks.$it AS $it" }.toTypedArray()
        // Rows are sorted by name.
        return SamplesWithPacksLoader(requireContext(), uri, projection, selection.toString(), selectionArgs.toTypedArray(), "name")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        // Rows are titled by name, have no count column, and show the play icon that
        // onRecyclerItemClick treats as the preview button.
        showRows(data, "name", null, R.drawable.vector_play_white)
        manageEmptyView(data.count <= 0)
    }

    /**
     * Drops the adapter's cursor so it no longer reads the one the loader is releasing.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        (mAdapter as? LibraryRowsAdapter)?.changeCursor(null)
    }

    override fun onRecyclerItemClick(viewHolder: RecyclerView.ViewHolder, adapterPos: Int, v: View) {
        val cursor = mAdapter?.getCursorAtAdapterPosition(adapterPos) ?: return
        val sampleId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        if (v.id == R.id.icon) {
            // A tap on the icon of the sample being previewed stops it at its quantize step; a tap
            // on any other row's icon starts that row's preview instead.
            if (sampleId == previewingSampleId) stopPreviewPlayer(false) else preview(cursor)
            return
        }
        // The pack comes from the map that the loader filled during its background load; if that
        // loader or pack is absent, pack is null and the sample is not marked locked.
        val pack = (LoaderManager.getInstance(this).getLoader<Cursor>(R.id.loader_content) as? SamplesWithPacksLoader)?.packsByPackId
            ?.get(cursor.getLong(cursor.getColumnIndexOrThrow("originalPackId")))
        val args = Bundle()
        args.putLong("sample_id", sampleId)
        args.putBoolean("is_user", cursor.getInt(cursor.getColumnIndexOrThrow("isUser")) != 0)
        args.putString("title_key", cursor.getString(cursor.getColumnIndexOrThrow("name")))
        args.putInt("media_type", specificMediaType)
        args.putInt("icon_key", logoRes)
        // A premium pack's sample can't be loaded until the pack is bought.
        args.putBoolean("sample_locked", pack != null && pack.isPackPremium
                && !RemixliveBillingController.getInstance().isInappAuthorized(pack.productId))
        // With no containerViewId the details page goes to fragment_container.
        navigationDelegate?.onNavigateTo(this, containerViewId ?: R.id.fragment_container, R.id.action_go_to_sample_detail, args)
    }

    private fun preview(cursor: Cursor) {
        // Without an engine nothing plays and previewingSampleId keeps its old value.
        val engine = RLEngine.instance ?: return
        val info = PadWrapperInfo().apply {
            sampleId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"))
            beats = cursor.getFloat(cursor.getColumnIndexOrThrow("beats_float"))
            bpm = cursor.getFloat(cursor.getColumnIndexOrThrow("bpm"))
            sampleType = cursor.getInt(cursor.getColumnIndexOrThrow("typeId"))
            padId = -1
        }
        // Recorded so that a second tap on the same icon stops the preview rather than restarting
        // it.
        previewingSampleId = info.sampleId
        // Set before the load: the load callback starts the preview only for this sample.
        RLEngine.currentPreviewInfo = info
        // The load runs on the Default dispatcher, off the main thread, in lifecycleScope, so it
        // is cancelled with the fragment's lifecycle.
        lifecycleScope.launch(Dispatchers.Default, block = RestartPreviewPlayer(info, engine.previewPlayerIndex, info.filePath))
    }

    /** Stops the preview; forced, the player stops at once instead of at its quantize step. */
    fun stopPreviewPlayer(force: Boolean) {
        // Cleared before the engine check, so a stop without an engine still lets the next tap
        // preview again.
        previewingSampleId = -1
        val engine = RLEngine.instance ?: return
        if (force) engine.players.forceState(engine.previewPlayerIndex, 0)
        else engine.players.setState(engine.previewPlayerIndex, false)
    }

    /**
     * The engine calls this through the name "onPreviewSampleLoaded" registered in engineDidStart,
     * so that string and this name must stay equal.
     */
    private fun onPreviewSampleLoaded(result: Int) {
        val engine = RLEngine.instance ?: return
        // Playback starts only on a successful result for the sample still wanted. If A is tapped
        // and then B before A loads, A's report arrives while currentPreviewInfo is B and is
        // ignored; a stop in between has set previewingSampleId to -1, which also blocks it.
        if (result != 1 || previewingSampleId < 0 || RLEngine.currentPreviewInfo?.sampleId != previewingSampleId) return
        engine.players.setState(engine.previewPlayerIndex, true)
    }

    override fun onResume() {
        super.onResume()
        // Engine start and stop callbacks reach this fragment only while it is resumed.
        RLEngine.addListener(this)
    }

    override fun onPause() {
        RLEngine.removeListener(this)
        super.onPause()
    }

    override fun engineDidStart() {
        RLEngine.instance?.apply {
            // Watches the preview player's _SMP_LOADED parameter, which feeds
            // onPreviewSampleLoaded.
            players.registerListener(previewPlayerIndex, RLPlayer.ListenableParam._SMP_LOADED, "onPreviewSampleLoaded", this@SamplesFragment)
        }
    }

    override fun engineWillStop() {
        // Removes this fragment's preview-player listener before the engine stops.
        RLEngine.instance?.apply { players.unRegisterListener(previewPlayerIndex, this@SamplesFragment) }
    }

    /**
     * This page offers no sorting and adds no menu items.
     */
    override fun onSortItemClick(sortColumnName: String) {
    }

    override fun fillMenuOptionItems(
        globalMenuItems: MutableList<SamplesLibraryMenuItem>,
        singleSelectionMenuItems: MutableList<SamplesLibraryMenuItem>,
        sortMenuItems: MutableList<SamplesLibrarySortItem>
    ) {
    }
}
