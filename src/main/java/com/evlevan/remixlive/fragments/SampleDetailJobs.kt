package com.evlevan.remixlive.fragments

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.remixlive.widget.MultiTagDrawable
import java.io.File

/*
 * The background work of SamplesLibrarySampleDetailFragment: engine and provider calls off the main
 * thread, whose results are shown on the main thread while the fragment still has its view.
 */

private fun onMain(fragment: SamplesLibrarySampleDetailFragment, block: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
        if (fragment.view != null) block()
    }
}

/** Loads the sample of RLEngine.currentPreviewInfo into the preview player; the player's load callback starts it. */
fun runPreviewStart(fragment: SamplesLibrarySampleDetailFragment, engine: RLEngine) {
    val info = RLEngine.currentPreviewInfo ?: return
    val path = info.filePath ?: fragment.context?.contentResolver?.query(
        ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, info.sampleId),
        arrayOf("filePath"), null, null, null
    )?.use { if (it.moveToFirst()) it.getString(0) else null } ?: return
    engine.players.loadSample(engine.getPreviewPlayerIndex(), path)
}

fun renameSampleInDatabase(name: String, resolver: ContentResolver, sampleId: Long) {
    val values = ContentValues(1).apply { put("name", name) }
    resolver.update(ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, sampleId), values, null, null)
}

/** Deletes the sample's row and its file, then leaves the detail page. */
fun deleteSampleFromStorage(
    resolver: ContentResolver, sampleId: Long, context: Context, samplePath: String,
    fragment: SamplesLibrarySampleDetailFragment, sampleName: String
) {
    // By its own URI, so that the pads holding the sample are told which sample went.
    resolver.delete(ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, sampleId), null, null)
    File(samplePath).delete()
    onMain(fragment) {
        if (fragment.isAdded && !fragment.parentFragmentManager.isStateSaved) {
            fragment.parentFragmentManager.popBackStack()
        }
    }
}

/** Shows the name of the pack that the sample comes from. */
fun loadPackSamples(resolver: ContentResolver, fragment: SamplesLibrarySampleDetailFragment) {
    val packName = resolver.query(
        RemixLiveDatabaseHelper.Packs.CONTENT_URI, arrayOf("name"), "_id = ?",
        arrayOf(fragment.originalPackId.toString()), null
    )?.use { if (it.moveToFirst()) it.getString(0) else null } ?: return
    onMain(fragment) { fragment.binding.packName = packName }
}

fun loadWaveform(path: String, context: Context, numPeaks: Int, fragment: SamplesLibrarySampleDetailFragment, engine: RLEngine) {
    if (numPeaks <= 0) return
    val peaks = FloatArray(numPeaks)
    engine.getSampleWaveform(path, peaks, 1f, 1f)
    onMain(fragment) { fragment.binding.waveform.peaks = peaks }
}

fun loadSequenceSummary(path: String, context: Context, engine: RLEngine, fragment: SamplesLibrarySampleDetailFragment) {
    val previewIndex = engine.getPreviewPlayerIndex()
    engine.loadEventSequence(previewIndex, path)
    val noteItems = ArrayList(engine.getNoteItemArray(previewIndex, true))
    onMain(fragment) { fragment.binding.sequenceSummaryView.setNoteItems(noteItems) }
}

/** Shows the user collections of the sample: their names on the tags button, their colours on its icon. */
fun loadUserCollections(resolver: ContentResolver, fragment: SamplesLibrarySampleDetailFragment) {
    val names = ArrayList<String>()
    val colors = ArrayList<Int>()
    resolver.query(
        RemixLiveDatabaseHelper.UserCollection.getUserCollectionsBySample(fragment.sampleID),
        arrayOf("name", "color"), null, null, null
    )?.use { cursor ->
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0))
            colors.add(cursor.getInt(1))
        }
    }
    onMain(fragment) {
        fragment.binding.hasTags = names.isNotEmpty()
        fragment.binding.userCollectionEditBtn.text = names.joinToString(", ")
        (fragment.binding.userCollectionEditBtn.compoundDrawablesRelative[0] as? MultiTagDrawable)?.colors = colors.toIntArray()
    }
}
