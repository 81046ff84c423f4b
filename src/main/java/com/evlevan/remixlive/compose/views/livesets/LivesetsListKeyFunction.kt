/*
 * Turns an item-based key lambda into an index-based one, returning the key of the item at each
 * position.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetInfo

import kotlin.jvm.functions.Function1

class LivesetsListKeyFunction(
    private val key: (item: LiveSetInfo) -> Any,
    private val items: List<LiveSetInfo>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
