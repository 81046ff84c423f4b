/*
 * Turns a per-project key function into an index-based one by passing it items[index].
 */
package com.evlevan.remixlive.compose.views.livesets

class ProjectGridKey(
    private val key: (ProjectAdded) -> Any,
    private val items: List<ProjectAdded>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
