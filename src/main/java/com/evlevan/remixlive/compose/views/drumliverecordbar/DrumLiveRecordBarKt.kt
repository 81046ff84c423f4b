/*
 * Two composables for a drum record bar: a play/stop button whose colour and icon follow an
 * integer player state, and a paired undo/redo control. PlaySeqButton mixes the accent colour over
 * grey fills to make opaque shades. It restarts one colour animation whenever the state or the
 * ghost-note flag changes, and picks the tint, icon and description from the same state.
 * UndoRedoControls emits two equal grey buttons with a spacer between them. Both forward clicks to
 * caller lambdas and hold no state beyond the animation.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.animation.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG2
import com.evlevan.remixlive.compose.theme.FG4
import com.evlevan.remixlive.compose.theme.FillGrey0
import com.evlevan.remixlive.compose.theme.FillGrey2
import com.evlevan.remixlive.compose.theme.FillGrey3
import com.evlevan.remixlive.compose.theme.accentColor

@Composable
fun PlaySeqButton(
    modifier: Modifier,
    playerState: Int,
    hasGhostNotes: Boolean,
    onTogglePlayState: () -> Unit
) {
    // compositeColors lays 30% of the accent over FillGrey0, so the result is opaque and does not
    // show whatever sits behind the button.
    val accentColorDark = Color(
        ColorUtils.compositeColors(accentColor.copy(alpha = 0.3f).toArgb(), FillGrey0.toArgb())
    )
    val accentColorMid = Color(
        ColorUtils.compositeColors(accentColor.copy(alpha = 0.7f).toArgb(), FillGrey2.toArgb())
    )
    val buttonPlayBright = FillGrey3
    val iconNotesAccentBright = accentColor
    val iconNotesAccentDark = Color(
        ColorUtils.compositeColors(FG4.copy(alpha = 0.7f).toArgb(), FillGrey2.toArgb())
    )
    val buttonEmptyDark = FillGrey2
    // remember keeps one Animatable across recompositions, and it starts at buttonEmptyDark, so
    // the first frame is grey.
    val animatable = remember { Animatable(buttonEmptyDark) }
    // Animates the button colour according to the player state
    LaunchedEffect(playerState, hasGhostNotes) {
        // A change to either key cancels the running animation, even the endless pulse, and the
        // new one starts from the current colour.
        when (playerState) {
            // States 1 and 3 pulse between the current colour and FillGrey3 in 200 ms legs that
            // reverse, so one full cycle takes 400 ms. The pulse never ends on its own; only a key
            // change stops it.
            1, 3 -> {
                animatable.animateTo(
                    targetValue = buttonPlayBright,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 200, easing = CubicBezierEasing(0.42f, 0f, 0.58f, 1f)),
                        repeatMode = RepeatMode.Reverse
                    )
                )
            }
            // State 2 uses the default spring, settling on the dark accent when ghost notes exist
            // and on the grey-blended FG4 otherwise.
            2 -> {
                animatable.animateTo(
                    if(hasGhostNotes) accentColorDark else iconNotesAccentDark
                )
            }
            5 -> {
                animatable.animateTo(
                    accentColorMid
                )
            }
            else -> {
                // Every other value, such as 0, 4 or 6, fades back to the empty grey.
                animatable.animateTo(
                    buttonEmptyDark
                )
            }
        }
    }
    // Reading animatable.value here recomposes the button on each animation frame.
    val colors = IconButtonDefaults.filledIconButtonColors(
        containerColor = animatable.value
    )
    FilledIconButton(
        onClick = onTogglePlayState,
        modifier = modifier,
        shape = RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp),
        colors = colors,
    ) {
        // The tint is keyed apart from the container. State 6 gets a bright icon on a grey button,
        // while state 3 pulses with an FG2 icon.
        val tint = when(playerState){
            1, 2, 5, 6 -> {
                if(hasGhostNotes) iconNotesAccentBright else Color.White
            }
            else -> {
                FG2
            }
        }
        // Only states 2 and 5 show the stop icon. The content description below follows the same
        // split, so screen readers match the picture.
        val imageId = when(playerState){
            2, 5 -> {
                R.drawable.vector_sample_preview_stop
            }
            else -> {
                R.drawable.vector_play_white
            }
        }
        val contentDescription = when(playerState){
            2, 5 -> {
                R.string.stop
            }
            else -> {
                R.string.play
            }
        }
        Icon(
            painter = painterResource(id = imageId),
            contentDescription = stringResource(contentDescription),
            tint = tint
        )
    }
}
@Composable
fun UndoRedoControls(
    undoPossible: Boolean,
    redoPossible: Boolean,
    onUndo: () -> Unit,
    onRedo: () -> Unit
) {
    // Both buttons are 60 dp wide and take the full height of their parent.
    val size = 60.dp
    FilledIconButton(
        onClick = onUndo,
        modifier = Modifier
            .width(size)
            .fillMaxHeight(),
        enabled = undoPossible,
        shape = RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp),
        colors = IconButtonDefaults.filledIconButtonColors(
            containerColor = FillGrey2,
            contentColor = FG2,
            disabledContainerColor = FillGrey2,
            disabledContentColor = FG4
        )
    ) {
        Icon(
            painter = painterResource(id = R.drawable.undo),
            contentDescription = stringResource(id = R.string.undo_loop_content_desc)
        )
    }
    // This 4 dp spacer is the only gap between the two halves.
    Spacer(modifier = Modifier.width(4.dp))
    FilledIconButton(
        onClick = onRedo,
        modifier = Modifier
            .width(size)
            .fillMaxHeight(),
        enabled = redoPossible,
        shape = RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp),
        colors = IconButtonDefaults.filledIconButtonColors(
            containerColor = FillGrey2,
            contentColor = FG2,
            disabledContainerColor = FillGrey2,
            disabledContentColor = FG4
        )
    ) {
        Icon(
            painter = painterResource(id = R.drawable.redo),
            contentDescription = stringResource(id = R.string.redo_loop_content_desc)
        )
    }
}
