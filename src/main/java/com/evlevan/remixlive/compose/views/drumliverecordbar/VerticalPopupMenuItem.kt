/*
 * Shows a menu row whose tap calls onToggle and, while the caller's isOpened flag is true, a
 * fixed-size popup holding menuContent; the open state lives with the caller, not here.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.evlevan.remixlive.compose.theme.FillGrey1

/**
 * A menu row showing content; tapping it toggles a popup below it that holds menuContent, closed
 * by a tap outside (onCollapseRequest).
 */
@Composable
fun VerticalPopupMenuItem(
    modifier: Modifier,
    isOpened: Boolean,
    onToggle: () -> Unit,
    onCollapseRequest: () -> Unit,
    content: @Composable () -> Unit,
    menuContent: @Composable () -> Unit,
) {
    Box(modifier) {
        DropdownMenuItem(text = content, onClick = onToggle)
        // The popup exists only while isOpened is true, so onToggle and onCollapseRequest must
        // flip the caller's flag for the popup to open or close.
        if (isOpened) {
            Popup(onDismissRequest = onCollapseRequest) {
                // The width is fixed at 200 dp and the height capped at 300 dp, so menuContent is
                // measured within at most 300 dp.
                Box(Modifier.width(200.dp).heightIn(max = 300.dp).background(FillGrey1)) { menuContent() }
            }
        }
    }
}
