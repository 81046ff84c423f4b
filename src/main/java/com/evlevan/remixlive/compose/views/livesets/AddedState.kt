/*
 * Lists three states for a project: nonAdded, added and toAdd.
 */
package com.evlevan.remixlive.compose.views.livesets

enum class AddedState {
    nonAdded, added, toAdd
}
