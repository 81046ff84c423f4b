package com.evlevan.remixlive.compose.views.projects

/** Maps a lazy list index to the content type of the item at that index. */
class IndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException, so items must match the list size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
