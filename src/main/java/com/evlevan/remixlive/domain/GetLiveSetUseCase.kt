/*
 * Reads one live set and its entries from the content provider as a flow. There are two content
 * registrations, one on live sets and one on their entries, and combine re-runs the whole read
 * once both have emitted, then on each later emission of either, on the IO dispatcher. The read
 * takes the live set's row, then its entries' play order and project id sorted by play order and
 * then id, then each project's pack row.
 */
package com.evlevan.remixlive.domain

import android.content.ContentResolver
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.objects.LiveSetEntryInfo
import com.evlevan.common.objects.LiveSetInfo
import com.evlevan.common.objects.PackWrapperInfo
import com.evlevan.remixlive.utils.register
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn

/**
 * One live set with its entries in play order, read again whenever live sets or their entries
 * change. Null when no live set has that id.
 */
class GetLiveSetUseCase(private val contentResolver: ContentResolver) {

    operator fun invoke(liveSetId: Long): Flow<LiveSetInfo?> = combine(
        contentResolver.register(RemixLiveDatabaseHelper.LiveSet.CONTENT_URI),
        contentResolver.register(RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI)
    ) { _, _ -> read(liveSetId) }.flowOn(Dispatchers.IO)

    private fun read(liveSetId: Long): LiveSetInfo? {
        // Returns null when the query gives no cursor or no row matches the id, so a missing live
        // set yields null rather than an empty set.
        val liveSet = contentResolver.query(
            RemixLiveDatabaseHelper.LiveSet.CONTENT_URI, arrayOf("_id", "name", "date_updated"),
            "_id = ?", arrayOf(liveSetId.toString()), null
        )?.use { if (it.moveToFirst()) Triple(it.getLong(0), it.getString(1), it.getLong(2)) else null } ?: return null
        // No cursor gives an empty list, and the live set is then returned with no entries.
        val projectIds = contentResolver.query(
            RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI, arrayOf("playOrder", "projectId"),
            "liveSetId = ?", arrayOf(liveSetId.toString()), "playOrder, _id"
        )?.use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) to c.getLong(1) else null }.toList() }.orEmpty()
        // Makes one pack query per entry, so five entries make five queries; an entry whose
        // project has no pack row, or whose query gives no cursor, is dropped.
        val entries = projectIds.mapNotNull { (playOrder, projectId) ->
            contentResolver.query(RemixLiveDatabaseHelper.Packs.CONTENT_URI, null, "_id = ?", arrayOf(projectId.toString()), null)
                ?.use { if (it.moveToFirst()) LiveSetEntryInfo(playOrder, PackWrapperInfo(it)) else null }
        }
        return LiveSetInfo(liveSet.first, liveSet.second, liveSet.third, entries)
    }
}
