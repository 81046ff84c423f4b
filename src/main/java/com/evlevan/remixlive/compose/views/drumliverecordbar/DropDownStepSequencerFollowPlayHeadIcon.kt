/*
 * Draws a 16dp check mark beside the follow-play-head option only while that option is on; it has
 * no content description, so accessibility services skip it.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evlevan.remixlive.R

@Composable
fun DropDownStepSequencerFollowPlayHeadIcon(followPlayHead: Boolean) {
    // When followPlayHead is false, nothing is emitted at all, so the slot stays empty.
    if (followPlayHead) {
        Icon(
            painter = painterResource(id = R.drawable.vector_check_thin),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
}
