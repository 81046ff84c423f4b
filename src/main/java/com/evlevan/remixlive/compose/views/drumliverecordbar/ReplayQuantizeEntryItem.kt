/*
 * Renders one replay-quantize row inside a lazy list, coloring it with the accent color when its
 * index matches the current selection and white otherwise. Clicking turns the row index into a
 * parameter value, passes it to the callback, and closes the sub-menu.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.evlevan.common.utils.ParamConverterUtils
import com.evlevan.remixlive.compose.theme.accentColor

@Composable
fun LazyItemScope.ReplayQuantizeEntryItem(
    items: Array<String>,
    onReplayQuantizeClick: (Float) -> Unit,
    isSubMenuExpanded: MutableState<Boolean>,
    currentIndexValue: Int,
    index: Int
) {
    val item = items[index]
    // Keyed on the callback, the index and the state holder, so the click lambda is rebuilt only
    // when one of them changes.
    val onClick = remember(onReplayQuantizeClick, index, isSubMenuExpanded) {
        {
            val value = ParamConverterUtils.getPadParamValueFromIndex(index, 2)
            onReplayQuantizeClick(value)
            isSubMenuExpanded.value = false
        }
    }
    DropdownMenuItem(
        text = { Text(item, color = if (index == currentIndexValue) accentColor else Color.White) },
        onClick = onClick
    )
}
