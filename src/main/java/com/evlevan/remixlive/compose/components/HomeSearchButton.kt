/*
 * Switches one circular slot between a search icon button and a one-line text field, depending on
 * whether either expansion flag is set. The component keeps no state: the query text and the
 * expanded flag come from the caller, which must change them in answer to the callbacks. Each
 * event fans out to every callback bound to it, so callers can pass whichever names they use. A
 * click on the collapsed icon calls three callbacks, while a text change or the end of a search
 * calls two each.
 */
package com.evlevan.remixlive.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FG4
import com.evlevan.remixlive.compose.theme.FillGrey2

/**
 * The home tabs' search: a round search button while collapsed, a search field while expanded.
 * The tabs name its parameters differently, so each name is a parameter here.
 */
@Composable
fun HomeSearchButton(
    modifier: Modifier = Modifier,
    query: String = "",
    isExpanded: Boolean = false,
    isSearchExpanded: Boolean = false,
    onExpandClick: () -> Unit = {},
    onCollapsedClick: () -> Unit = {},
    onSearchCollapsedClick: () -> Unit = {},
    onQueryChanged: (String) -> Unit = {},
    onSearchChanged: (String) -> Unit = {},
    onSearch: () -> Unit = {},
    onSearchTriggered: () -> Unit = {},
    isEnabled: Boolean = true,
) {
    Box(modifier.background(FillGrey2, CircleShape), contentAlignment = Alignment.Center) {
        if (isExpanded || isSearchExpanded) {
            // Typing only reports the new text: unless the caller passes it back as query, the
            // field keeps showing the old text.
            SearchTextField(
                value = query,
                onValueChange = { onQueryChanged(it); onSearchChanged(it) },
                onSearchCollapse = { onSearch(); onSearchTriggered() },
            )
        } else {
            IconButton(
                onClick = { onExpandClick(); onCollapsedClick(); onSearchCollapsedClick() },
                enabled = isEnabled
            ) {
                // While disabled, the button ignores clicks and its icon is dimmed from FG1 to
                // FG4.
                Icon(Icons.Default.Search, stringResource(R.string.search), tint = if (isEnabled) FG1 else FG4)
            }
        }
    }
}

/** A one-line search field; the keyboard's search key and the close icon end the search. */
@Composable
fun SearchTextField(
    value: String,
    onValueChange: (String) -> Unit,
    onSearchCollapse: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the field all of the row's width that the 36 dp close button does not
        // take.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            textStyle = TextStyle(color = FG1, fontSize = 14.sp),
            cursorBrush = SolidColor(FG1),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearchCollapse() }),
        )
        // The close icon calls the same callback as the keyboard's search key, so the caller
        // cannot tell which one ended the search.
        IconButton(onClick = onSearchCollapse, modifier = Modifier.size(36.dp)) {
            Icon(Icons.Default.Close, stringResource(R.string.cancel), tint = FG1)
        }
    }
}
