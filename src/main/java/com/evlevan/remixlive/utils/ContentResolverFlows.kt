package com.evlevan.remixlive.utils

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Emits once at once, then each time the provider notifies a change on uri or below it. */
fun ContentResolver.register(uri: Uri): Flow<Unit> = callbackFlow {
    val observer = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            trySend(Unit)
        }
    }
    registerContentObserver(uri, true, observer)
    trySend(Unit)
    awaitClose { unregisterContentObserver(observer) }
}

/** An SQL IN list of the ids, e.g. [4, 7] gives "(4,7)"; no ids give "()". */
fun buildInSelection(ids: List<Long>): String = ids.joinToString(",", "(", ")")
