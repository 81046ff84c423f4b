/*
 * Gives the key for a list position by applying key to items[index].
 */
package com.evlevan.remixlive.compose.views.livesets

class LivesetsMenuKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
