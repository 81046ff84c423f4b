/*
 * Gives the content type for a list position by applying contentType to items[index].
 */
package com.evlevan.remixlive.compose.views.livesets

class LivesetsMenuContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
