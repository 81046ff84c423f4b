/*
 * Turns an item-based content-type lambda into an index-based one by looking up the item at each
 * position.
 */
package com.evlevan.remixlive.compose.views.livesets

import com.evlevan.common.objects.LiveSetInfo

import kotlin.jvm.functions.Function1

class LivesetsListContentTypeFunction(
    private val contentType: (LiveSetInfo?) -> Any?,
    private val items: List<LiveSetInfo?>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return items[p1].let(contentType)
    }
}
