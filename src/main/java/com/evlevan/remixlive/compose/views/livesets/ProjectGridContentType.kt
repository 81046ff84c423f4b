/*
 * Turns a per-project content-type function into an index-based one by passing it items[index].
 */
package com.evlevan.remixlive.compose.views.livesets

class ProjectGridContentType(
    private val contentType: (ProjectAdded) -> Any?,
    private val items: List<ProjectAdded>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
