package com.evlevan.remixlive.compose.views.livesets

// Default content type of a grid item: none, whatever the item.
object NoGridItemKey : (Any?) -> Any? {
    /**
     * A null content type puts every item in one shared reuse group.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
