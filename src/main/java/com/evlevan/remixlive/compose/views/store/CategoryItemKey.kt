/*
 * Maps an index to key(items[index]); an out-of-range index throws.
 */
package com.evlevan.remixlive.compose.views.store

internal class CategoryItemKey(
    val key: (FilterEntry) -> Any,
    private val items: List<FilterEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
