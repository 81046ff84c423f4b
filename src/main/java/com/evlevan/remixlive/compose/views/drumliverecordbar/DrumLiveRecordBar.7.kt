package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.RemixLiveTypography
import com.evlevan.remixlive.compose.theme.accentColor
import com.evlevan.remixlive.compose.theme.fillGrey0

// Draws the pair of filled buttons used for clearing and validating ghost notes.
@Composable
fun ValidateGhostNotesControls(
    onValidateNotes: () -> Unit,
    onClearNotes: () -> Unit,
) {
    // Accent color at 30% alpha blended over the grey fill.
    val buttonColor = Color(
        ColorUtils.compositeColors(
            accentColor.copy(alpha = 0.3f).toArgb(),
            fillGrey0.toArgb()
        )
    )
    // No container is emitted, so the buttons and spacer land directly in the caller's layout.
    // They sit side by side only inside a Row, and fillMaxHeight takes that parent's height. Only
    // the start corners are rounded, so this button must stay first.
    FilledIconButton(
        onClick = onClearNotes,
        modifier = Modifier
            .width(60.dp)
            .fillMaxHeight(),
        shape = RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp),
        colors = IconButtonDefaults.filledIconButtonColors(
            containerColor = buttonColor,
            contentColor = accentColor
        )
    ) {
        Text(
            text = stringResource(id = R.string.step_sequencer_clear),
            style = RemixLiveTypography.titleMedium,
        )
    }
    // This 4dp gap separates the two halves of what reads as one split control.
    Spacer(Modifier.width(4.dp))

    // Rounded only at the end corners to close the pair, so it must stay last.
    FilledIconButton(
        onClick = onValidateNotes,
        modifier = Modifier
            .width(60.dp)
            .fillMaxHeight(),
        shape = RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp),
        colors = IconButtonDefaults.filledIconButtonColors(
            containerColor = buttonColor,
            contentColor = accentColor
        )
    ) {
        Text(
            text = stringResource(id = R.string.step_sequencer_validate),
            style = RemixLiveTypography.titleMedium
        )
    }
}
