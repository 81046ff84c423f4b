package com.evlevan.remixlive.compose.views.projects

/** Maps a lazy list index to the key of the item at that index. */
class IndexedItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException, so items must cover every index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
