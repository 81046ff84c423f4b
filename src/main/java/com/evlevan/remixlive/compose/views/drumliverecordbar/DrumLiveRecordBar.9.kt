package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.fillGrey1

// Sequence name on a translucent grey tab with a rounded top-end corner.
@Composable
fun SequenceTitle(
    modifier: Modifier = Modifier,
    sequenceName: String,
) {
    // Modifier order matters: wrapContentWidth shrinks the grey tab to the text and pins it left,
    // and padding after background keeps the 6dp inside the tab.
    Box(
        modifier = modifier
            .wrapContentWidth(align = Alignment.Start)
            .background(
                color = fillGrey1.copy(alpha = 0.7f),
                shape = RoundedCornerShape(topEnd = 4.dp),
            )
            .padding(
                horizontal = 6.dp,
            ),
    ) {
        // Centring matters only when the caller's modifier makes the tab taller than the text.
        Text(
            modifier = Modifier.align(Alignment.Center),
            color = FG1,
            text = sequenceName,
        )
    }
}
