package com.evlevan.common.objects

import java.io.Serializable

/**
 * One entry of a live set: the project (pack) played at position playOrder. Serializable so that
 * selections of entries can live in a SavedStateHandle.
 */
data class LiveSetEntryInfo(
    val playOrder: Int,
    val packInfo: PackWrapperInfo
) : Serializable
