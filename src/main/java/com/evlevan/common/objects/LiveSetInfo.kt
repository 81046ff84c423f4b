package com.evlevan.common.objects

/**
 * A live set (a LiveSet row) with its entries in play order. updateDate is date_updated, in
 * seconds.
 */
data class LiveSetInfo(
    val liveSetId: Long,
    val name: String,
    val updateDate: Long,
    val entries: List<LiveSetEntryInfo>
) {
    val id: Long
        get() = liveSetId

    val liveSetEntries: List<LiveSetEntryInfo>
        get() = entries
}

/**
 * Artwork paths of the live set's projects, in play order; projects without artwork are left out.
 */
fun LiveSetInfo.artworks(): List<String> =
    liveSetEntries.mapNotNull { entry -> entry.packInfo.artworkPath?.takeIf { it.isNotEmpty() } }
