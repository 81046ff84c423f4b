package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.evlevan.common.objects.NoteItem
import com.evlevan.remixlive.compose.components.sequence.SequenceBoard
import com.evlevan.remixlive.compose.theme.FG4
import com.evlevan.remixlive.compose.theme.accentColor

/**
 * Draws the sequence board, the sequence title and a progress overlay,
 * plus a flash overlay when ghost notes appear.
 */
@Composable
fun SequenceView(
    modifier: Modifier,
    sequenceName: String,
    sequenceProgress: Float,
    sequenceInTicks: Float,
    hasGhostNotes: Boolean,
    sequenceCreated: Boolean,
    isPlaying: Boolean,
    noteItems: Map<PlayerIdxAndChannel, List<NoteItem>>,
    onDeleteBars: (IntRange) -> Unit,
    onClearBars: (IntRange) -> Unit,
    onDuplicateBars: (IntRange) -> Unit,
    onCropBars: (IntRange) -> Unit,
    onValidateNotes: () -> Unit,
    onLongPress: (() -> Unit)? = null,
) {
    BoxWithConstraints(
        modifier = modifier.clip(
            RoundedCornerShape(
                topEnd = 4.dp,
                bottomEnd = 4.dp
            )
        )
    ) {
        SequenceBoard(
            Modifier.fillMaxSize(),
            sequenceInTicks,
            noteItems,
            sequenceProgress,
            onDeleteBars,
            onClearBars,
            onDuplicateBars,
            onCropBars,
            hasGhostNotes,
            sequenceCreated,
            onValidateNotes,
            onLongPress,
        )

        // Title
        if (sequenceName.isNotBlank() && !isPlaying) {
            SequenceTitle(
                Modifier
                    .align(Alignment.BottomStart)
                    .height(24.dp),
                sequenceName
            )
        }

        // Progress box
        val density = LocalDensity.current
        // Width is progress times the box's pixel width, converted to dp. For example, 0.25 × 800
        // px at density 2 gives 100 dp.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(
                    width = with(density) { (sequenceProgress * constraints.maxWidth).toDp() }
                )
                .background(FG4.copy(alpha = 0.4f))
                .drawWithContent { drawContent() }
        )

        // Ghost notes flash
        var triggerAnim by remember { mutableStateOf(false) }
        // triggerAnim is checked first so a flash overrides the steady ghost-note tint.
        val ghostNoteFlashColor = when {
            triggerAnim -> accentColor.copy(alpha = 0.6f)
            hasGhostNotes -> accentColor.copy(alpha = 0.1f)
            else -> Color.Transparent
        }
        // Snap jumps straight to the strong flash colour. Once it lands, the listener clears
        // triggerAnim, and the tween then fades the colour down to the steady tint or to
        // transparent over 400 ms.
        val animationSpec: AnimationSpec<Color> =
            if (triggerAnim) snap() else tween(
                durationMillis = 400
            )
        // The finish listener is what ends a flash. Without it, triggerAnim would stay true and
        // the overlay would hold at 0.6 alpha.
        val animatedColor by animateColorAsState(
            targetValue = ghostNoteFlashColor,
            animationSpec = animationSpec,
            finishedListener = { triggerAnim = false }
        )
        // Holds the previous hasGhostNotes value, so only a false-to-true change flashes. Since it
        // starts false, ghost notes already present on first composition also flash.
        var oldVal by remember { mutableStateOf(false) }
        // Reruns on every change of hasGhostNotes.
        LaunchedEffect(key1 = hasGhostNotes) {
            // Flash only when ghost notes newly appear
            if (hasGhostNotes && !oldVal) {
                triggerAnim = true
            }
            oldVal = hasGhostNotes
        }
        // Drawn last, so the tint covers the board, title and progress box.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(animatedColor)
        )
    }
}
