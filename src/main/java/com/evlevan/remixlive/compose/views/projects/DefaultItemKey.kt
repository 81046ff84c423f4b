package com.evlevan.remixlive.compose.views.projects

/** Default content type for lazy list items: always null. */
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for every item, including null.
     */
    override fun invoke(item: Any?) = null
}
