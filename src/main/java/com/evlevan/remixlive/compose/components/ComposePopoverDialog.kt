/*
 * Shows a popup beside the composable that calls it, or nothing while every visibility flag is
 * false. The six flags are ORed, the three direction names are tried in order and checked against
 * allowedDirections, and the three offsets are summed into one pixel shift. A
 * PopupPositionProvider, built on each composition, puts the popup against the chosen anchor edge
 * and adds that shift. A dismiss request from the popup calls all three dismiss callbacks.
 */
package com.evlevan.remixlive.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.evlevan.remixlive.compose.drawables.ArrowDirection
import com.evlevan.remixlive.compose.theme.FillGrey1

/**
 * A popover shown over its anchor while visible. Its callers name the same things differently
 * (visible/isExpanded/expanded/isDialogDisplayed/isDialogShown/isVisible, the three dismiss
 * callbacks, the direction, offset and colour names), so each name is a parameter here.
 */
@Composable
fun ComposePopoverDialog(
    modifier: Modifier = Modifier,
    visible: Boolean = false,
    isExpanded: Boolean = false,
    expanded: Boolean = false,
    isDialogDisplayed: Boolean = false,
    isDialogShown: Boolean = false,
    isVisible: Boolean = false,
    onClickExerior: () -> Unit = {},
    onDismiss: () -> Unit = {},
    onDismissRequest: () -> Unit = {},
    arrowDirection: ArrowDirection? = null,
    positionedAbove: ArrowDirection? = null,
    alignment: ArrowDirection? = null,
    allowedDirections: Array<ArrowDirection> = ArrowDirection.values(),
    offset: DpOffset = DpOffset.Zero,
    arrowOffset: DpOffset = DpOffset.Zero,
    offsetPx: DpOffset = DpOffset.Zero,
    backgroundColor: Color? = null,
    containerColor: Color? = null,
    focusable: Boolean = false,
    subComponentWidth: Dp = Dp.Unspecified,
    popOverContent: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    // Returning here composes no Popup at all, so hiding the popover removes it instead of drawing
    // it empty.
    if (!(visible || isExpanded || expanded || isDialogDisplayed || isDialogShown || isVisible)) return
    // allowedDirections must not be empty, because first() throws on an empty array; a requested
    // direction outside it is dropped, e.g. arrowDirection = Left with only Top and Bottom allowed
    // gives Top.
    val direction = (arrowDirection ?: positionedAbove ?: alignment)
        ?.takeIf { it in allowedDirections } ?: allowedDirections.first()
    val total = DpOffset(offset.x + arrowOffset.x + offsetPx.x, offset.y + arrowOffset.y + offsetPx.y)
    // The summed offset is rounded to whole pixels at the current density: offset (4dp, 0) plus
    // arrowOffset (0, 8dp) at density 2 becomes IntOffset(8, 16).
    val shift = with(LocalDensity.current) { IntOffset(total.x.roundToPx(), total.y.roundToPx()) }
    // The arrow points at the anchor: an arrow on top puts the popover below it, one on the left
    // puts it on the anchor's right, and so on.
    val positionProvider = object : PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize
        ): IntOffset = when (direction) {
            ArrowDirection.Top -> IntOffset(anchorBounds.left, anchorBounds.bottom)
            // Bottom and Right subtract the popup's own height or width so that its far edge meets
            // the anchor: a 100 px tall popup over an anchor whose top is at 400 starts at y =
            // 300.
            ArrowDirection.Bottom -> IntOffset(anchorBounds.left, anchorBounds.top - popupContentSize.height)
            ArrowDirection.Left -> IntOffset(anchorBounds.right, anchorBounds.top)
            ArrowDirection.Right -> IntOffset(anchorBounds.left - popupContentSize.width, anchorBounds.top)
        } + shift
    }
    // One request calls the three dismiss callbacks in this fixed order; the ones a caller does
    // not pass are no-ops.
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = {
            onClickExerior()
            onDismiss()
            onDismissRequest()
        },
        properties = PopupProperties(focusable = focusable)
    ) {
        // The caller's modifier styles the popup's content box, not the anchor; backgroundColor
        // wins over containerColor, and FillGrey1 is used when both are null.
        Box(modifier.background(backgroundColor ?: containerColor ?: FillGrey1, RoundedCornerShape(8.dp))) {
            Box(if (subComponentWidth != Dp.Unspecified) Modifier.width(subComponentWidth) else Modifier) {
                (popOverContent ?: content)()
            }
        }
    }
}
