/*
 * Draws a vertical level bar that is also a touch control. The fill height follows value, while
 * taps, drags and accessibility setProgress actions all report a new value through the same
 * callback, clamped to 0..1. The slider holds no value of its own, so the caller must pass the
 * reported value back in for the fill to move.
 */
package com.evlevan.remixlive.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import com.evlevan.remixlive.compose.theme.FillGrey2
import com.evlevan.remixlive.compose.theme.accentColor

/**
 * A vertical slider drawn as a bar filled from the bottom up to the normalized value (0..1);
 * touching or dragging sets the value at the finger's height.
 */
@Composable
fun FillSlider(
    modifier: Modifier,
    value: Float,
    onValueChange: (Float) -> Unit
) {
    // pointerInput(Unit) never restarts its gesture handlers, so they read the callback through
    // this state to reach the latest lambda.
    val onChange by rememberUpdatedState(onValueChange)
    BoxWithConstraints(
        modifier
            .background(FillGrey2)
            .pointerInput(Unit) {
                // y grows downward, so it is flipped: a tap 25 px from the top of a 100 px bar
                // gives 0.75, and touches above or below the bar clamp to 1 or 0.
                detectTapGestures { onChange((1f - it.y / size.height).coerceIn(0f, 1f)) }
            }
            .pointerInput(Unit) {
                detectDragGestures { change, _ -> onChange((1f - change.position.y / size.height).coerceIn(0f, 1f)) }
            }
            .semantics {
                progressBarRangeInfo = ProgressBarRangeInfo(value, 0f..1f)
                setProgress { onChange(it.coerceIn(0f, 1f)); true }
            }
    ) {
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(value.coerceIn(0f, 1f))
                .background(accentColor)
        )
    }
}
