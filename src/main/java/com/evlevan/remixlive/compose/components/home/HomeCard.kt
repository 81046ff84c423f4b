/*
 * Wraps home list content in a Material card with a dark fill and 8 dp corners, padded 16 dp left
 * and right.
 */
package com.evlevan.remixlive.compose.components.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.compose.theme.FillGrey1

/** A rounded card of the home lists; the whole card is the click target. */
@Composable
fun HomeCard(modifier: Modifier, onClick: () -> Unit, content: @Composable () -> Unit) {
    // clickable is set on the card's own modifier, so the padding around the content responds to
    // clicks too.
    Card(modifier.clickable(onClick = onClick), shape = RoundedCornerShape(8.dp), backgroundColor = FillGrey1) {
        Box(Modifier.padding(horizontal = 16.dp)) { content() }
    }
}
