/*
 * Badge content for a Row that shows the unread count as plain text, zero included; the RowScope
 * receiver goes unused.
 */
package com.evlevan.remixlive.compose.views.store

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal class NewsBadgeText(private val unreadCount: Int) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(unreadCount.toString())
    }
}
