package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MenuItemColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evlevan.common.utils.ParamConverterUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.ComposePopoverDialog
import com.evlevan.remixlive.compose.components.ComposeTextEl
import com.evlevan.remixlive.compose.drawables.ArrowDirection
import com.evlevan.remixlive.compose.drawables.DirectionOpenTriangleBox
import com.evlevan.remixlive.compose.theme.remixlive_font

/**
 * Menu entry showing the current bar mode by its enum name. Tapping it opens a popover listing
 * every BarMode. Picking one reports it through onBarModeClick, even when it is the mode already
 * selected, and then closes the popover.
 */
@Composable
fun RightBarModeEntry(
    modifier: Modifier,
    currentBarMode: BarMode,
    menuColors: MenuItemColors,
    onBarModeClick: (BarMode) -> Unit
) {
    // Open state is local to this entry, so each entry tracks its own popover and the state resets
    // if the entry leaves composition.
    var isSubMenuExpanded by remember { mutableStateOf(false) }
    // BoxWithConstraints supplies maxWidth, the entry's width, for the popover offset. For a 280dp
    // entry the offset is -280 + 30 = -250dp.
    BoxWithConstraints(modifier) {
        DropdownMenuItem(
            text = {
                ComposeTextEl(
                    Modifier.fillMaxWidth(),
                    currentBarMode.name,
                    TextStyle(
                        color = Color.White,
                        fontFamily = remixlive_font,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Light,
                        lineHeight = 22.sp
                    )
                )
            },
            onClick = { isSubMenuExpanded = true },
            leadingIcon = {
                Spacer(modifier = Modifier.width(4.dp))
            },
            trailingIcon = {
                Image(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .size(16.dp)
                        .rotate(180f)
                        .alpha(0.7f),
                    imageVector = DirectionOpenTriangleBox,
                    contentDescription = null
                )
            },
            colors = menuColors
        )
        // The sub menu opens on the left side of the entry
        ComposePopoverDialog(
            alignment = ArrowDirection.Left,
            offsetPx = DpOffset(-maxWidth + 30.dp, 0.dp),
            modifier = Modifier.width(200.dp),
            onDismiss = { isSubMenuExpanded = false },
            isDialogShown = isSubMenuExpanded,
            focusable = true,
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(2.dp)
            ) {
                // Rows follow BarMode declaration order. Adding, removing or reordering constants
                // changes this list directly, and the label is the raw constant name.
                BarMode.values().forEach { barMode ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 2.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                if (barMode == currentBarMode) Color(0xff008046)
                                else Color.Transparent
                            )
                            .clickable(true, onClick = {
                                onBarModeClick(barMode)
                                isSubMenuExpanded = false
                            })
                            .padding(horizontal = 2.dp, vertical = 4.dp),
                    ) {
                        ComposeTextEl(
                            modifier = Modifier.fillMaxWidth(),
                            text = barMode.name,
                            textStyle = TextStyle(
                                fontSize = 18.sp,
                                fontFamily = remixlive_font,
                                lineHeight = 22.sp,
                                fontWeight = FontWeight.Light,
                                textAlign = TextAlign.Start,
                                color = Color.White
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Menu entry showing the replay quantize label matched to replayQuantize. Picking a row converts
 * that row's index back to a float and reports it through onReplayQuantizeClick, then closes the
 * popover.
 */
@Composable
fun ReplayQuantizeEntry(
    modifier: Modifier,
    replayQuantize: Float,
    menuColors: MenuItemColors,
    onReplayQuantizeClick: (Float) -> Unit
) {
    var isSubMenuExpanded by remember { mutableStateOf(false) }
    // These strings serve as both the row labels and the index space. Their order must match the
    // indices ParamConverterUtils works with.
    val replayQuantizeArray = stringArrayResource(R.array.quantize_replay_values)
    // This index reads replayQuantizeArray directly. A value converting to an index outside the
    // array would throw here when the entry composes. The same second argument, 2, is used for the
    // reverse conversion in the click handler, so both directions match.
    val currentIndexValue = ParamConverterUtils.getParamIndexFromValue(replayQuantize, 2)
    BoxWithConstraints(modifier) {
        DropdownMenuItem(
            text = {
                ComposeTextEl(
                    Modifier.fillMaxWidth(),
                    "${stringResource(id = R.string.quantize)}: ${replayQuantizeArray[currentIndexValue]}",
                    TextStyle(
                        color = Color.White,
                        fontFamily = remixlive_font,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Light,
                        lineHeight = 22.sp
                    )
                )
            },
            onClick = { isSubMenuExpanded = true },
            leadingIcon = {
                Spacer(modifier = Modifier.width(4.dp))
            },
            trailingIcon = {
                Image(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .size(16.dp)
                        .rotate(180f)
                        .alpha(0.7f),
                    imageVector = DirectionOpenTriangleBox,
                    contentDescription = null
                )
            },
            colors = menuColors
        )
        // The sub menu opens on the left side of the entry
        ComposePopoverDialog(
            alignment = ArrowDirection.Left,
            offsetPx = DpOffset(-maxWidth + 30.dp, 0.dp),
            modifier = Modifier.width(200.dp),
            subComponentWidth = 200.dp - 4.dp,
            onDismiss = { isSubMenuExpanded = false },
            isDialogShown = isSubMenuExpanded,
            focusable = true,
        ) {
            // The 2dp padding on each side accounts for the 4dp taken off the 200dp popover width
            // in subComponentWidth, leaving 196dp.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(2.dp)
            ) {
                // The row index goes back through getParamValueFromIndex. Highlighting compares
                // indices rather than floats, so the row matching currentIndexValue is the one
                // shown as selected.
                replayQuantizeArray.forEachIndexed { index, s ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 2.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                if (index == currentIndexValue) Color(0xff008046)
                                else Color.Transparent
                            )
                            .clickable(true, onClick = {
                                onReplayQuantizeClick(ParamConverterUtils.getParamValueFromIndex(index, 2))
                                isSubMenuExpanded = false
                            })
                            .padding(horizontal = 2.dp, vertical = 4.dp),
                    ) {
                        ComposeTextEl(
                            modifier = Modifier.fillMaxWidth(),
                            text = s,
                            textStyle = TextStyle(
                                fontSize = 18.sp,
                                fontFamily = remixlive_font,
                                lineHeight = 22.sp,
                                fontWeight = FontWeight.Light,
                                textAlign = TextAlign.Start,
                                color = Color.White
                            ),
                        )
                    }
                }
            }
        }
    }
}
