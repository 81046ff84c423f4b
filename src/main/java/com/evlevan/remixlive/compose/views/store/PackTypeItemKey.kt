/*
 * Maps an index to key(items[index]), as CategoryItemKey does; an out-of-range index throws.
 */
package com.evlevan.remixlive.compose.views.store

internal class PackTypeItemKey(
    private val key: (FilterEntry) -> Any,
    private val items: List<FilterEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
