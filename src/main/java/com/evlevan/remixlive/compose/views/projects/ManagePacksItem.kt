/*
 * Renders a 40dp row with a storage icon and label inside a lazy list item, and a click runs the
 * constructor's callback through a remembered ManagePacksClickHandler.
 */
package com.evlevan.remixlive.compose.views.projects

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG1

class ManagePacksItem(private val onManagePacksClick: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() {
        // The handler is remembered with the callback as key, so recomposition reuses one click
        // object and builds a new one only when a different callback arrives. Because clickable
        // comes after padding, the 12dp side padding lies outside the tap area.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .height(40.dp)
                .padding(horizontal = 12.dp)
                .clickable(onClick = remember(onManagePacksClick) { ManagePacksClickHandler(onManagePacksClick) }),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon's content description uses the manage-packs string, while the visible text
            // uses the storage string.
            Icon(
                painter = painterResource(R.drawable.vector_storage),
                contentDescription = stringResource(R.string.manage_packs),
                tint = FG1
            )
            Text(
                text = stringResource(R.string.storage),
                color = FG1
            )
        }
    }
}
