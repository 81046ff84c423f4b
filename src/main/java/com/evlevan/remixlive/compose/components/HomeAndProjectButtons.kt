/*
 * Draws a row of navigation buttons: a home button and one or two project buttons that show pack
 * artwork or a pack name. HomeAndProjectsButtons works out the home button's colours, then decides
 * which buttons appear from the tablet flag, the live set queue state and whether the blurry
 * fragment is displayed, and hands the drawing to HomeButton and ProjectButton. Until home has
 * been visited, the home background and the row border pulse on a shared infinite transition. All
 * state arrives as parameters and every click leaves through a callback, so none of these
 * composables hold state of their own.
 */
package com.evlevan.remixlive.compose.components

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.theme.FG3
import com.evlevan.remixlive.compose.theme.FG4
import com.evlevan.remixlive.compose.theme.fillGrey1
import com.evlevan.remixlive.compose.theme.fillGrey2
import com.evlevan.remixlive.compose.theme.fillGrey3
import com.evlevan.remixlive.controllers.LiveSetQueueState

@Composable
fun HomeAndProjectsButtons(
    modifier: Modifier,
    onHomeClick: () -> Unit,
    onProjectClick: () -> Unit,
    onLiveSetNextEntryClick: () -> Unit,
    liveSetState: LiveSetQueueState,
    isDisplayingBlurryFragment: Boolean,
    packName: String?,
    artworkPath: String?,
    hasVisitedHome: Boolean,
    shouldShowBadge: Boolean,
) {
    // This resource flag drives the colours, spacing, shapes and which buttons are visible.
    val isTabletLayout = booleanResource(R.bool.is_tablet)

    val homeBackgroundColor: Color
    val homeBorderColor: Color

    // Once home has been visited the colours are static and the border is transparent; the border
    // width below also drops to 0.dp.
    if (hasVisitedHome) {
        homeBackgroundColor = if (isTabletLayout) fillGrey3 else fillGrey2
        homeBorderColor = Color.Transparent
    } else {
        // Pulse the home button until it has been visited
        val infiniteTransition = rememberInfiniteTransition()

        // Each leg of the pulse waits 4000 ms and then animates for 1000 ms, so with Reverse the
        // colour takes 5 s to reach the highlight and 5 s to return, a 10 s cycle.
        homeBackgroundColor = infiniteTransition.animateColor(
            initialValue = if (isTabletLayout) fillGrey3 else fillGrey2,
            targetValue = if (isTabletLayout) FG3 else FG4,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1000, delayMillis = 4000),
                repeatMode = RepeatMode.Reverse
            ),
        ).value

        // This runs on the same transition with the same spec, so the border fades in from
        // transparent in step with the background.
        homeBorderColor = infiniteTransition.animateColor(
            initialValue = Color.Transparent,
            targetValue = if (isTabletLayout) FG3 else FG4,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1000, delayMillis = 4000),
                repeatMode = RepeatMode.Reverse
            ),
        ).value
    }
    // The border wraps the whole row, not just the home button. On tablet the -4.dp spacing makes
    // neighbouring buttons overlap slightly.
    Row(
        modifier = modifier
            .border(
                width = if (hasVisitedHome) 0.dp else 1.dp,
                color = homeBorderColor,
                shape = RoundedCornerShape(8.dp)
            ),
        horizontalArrangement = if (isTabletLayout) Arrangement.spacedBy((-4).dp) else Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // "is" binds tighter than "==", so this reads as "not Playing". Tablet always shows home;
        // phone hides it while a live set is playing.
        if (isTabletLayout || liveSetState is LiveSetQueueState.Playing == false) {
            // zIndex 3 draws home above the project buttons where they overlap, and
            // aspectRatio(1f) makes it a square as tall as the row.
            HomeButton(
                modifier = Modifier
                    .zIndex(3f)
                    .aspectRatio(1f)
                    .fillMaxHeight(),
                isTabletLayout = isTabletLayout,
                onHomeClick = onHomeClick,
                elevation = ButtonDefaults.buttonElevation(defaultElevation = 6.dp),
                containerColor = homeBackgroundColor,
                shouldShowBadge = shouldShowBadge
            )
        }

        // While the blurry fragment is shown, both project buttons are left out and only the home
        // button can remain.
        if (!isDisplayingBlurryFragment) {
            // weight(1f) shares the width left after the home button, so when the next-entry
            // button is present each takes half. All four corners are rounded on tablet, or on
            // phone while playing because home is hidden there. Otherwise only the right corners
            // are rounded so it joins the phone home button, whose left corners are rounded.
            ProjectButton(
                modifier = Modifier
                    .fillMaxHeight()
                    .zIndex(2f)
                    .weight(1f),
                onClick = onProjectClick,
                isTabletLayout = isTabletLayout,
                artworkPath = artworkPath,
                packName = packName,
                backgroundColor = fillGrey2,
                shape = if (isTabletLayout || liveSetState is LiveSetQueueState.Playing) {
                    RoundedCornerShape(4.dp)
                } else RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = 4.dp)
            )

            // The smart cast to Playing lets nextEntry be read directly. A second button appears
            // only when a next entry is queued.
            if (liveSetState is LiveSetQueueState.Playing && liveSetState.nextEntry != null) {
                // The lower zIndex and elevation draw the next entry beneath the current project,
                // in a different grey.
                ProjectButton(
                    modifier = Modifier
                        .fillMaxHeight()
                        .zIndex(1f)
                        .weight(1f),
                    onClick = onLiveSetNextEntryClick,
                    isTabletLayout = isTabletLayout,
                    artworkPath = liveSetState.nextEntry.packInfo.artworkPath,
                    packName = liveSetState.nextEntry.packInfo.name,
                    backgroundColor = fillGrey1,
                    shape = RoundedCornerShape(4.dp),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp)
                )
            }

        }
    }
}


/**
 * Square icon button for home, with an optional badge dot.
 */
@Composable
fun HomeButton(
    modifier: Modifier,
    isTabletLayout: Boolean,
    onHomeClick: () -> Unit,
    elevation: ButtonElevation,
    containerColor: Color,
    shouldShowBadge: Boolean
) {
    // The -8.dp x and 12.dp y offset pull the badge inward and down from the badge's default
    // position.
    BadgedBox(
        badge = {
            if (shouldShowBadge) {
                Badge(
                    modifier = Modifier.offset(x = (-8).dp, y = 12.dp)
                )
            }
        },
        modifier = modifier
    ) {
        // The phone shape rounds only the left corners so this button meets the project button's
        // squared left edge.
        val shape = if (isTabletLayout) {
            RoundedCornerShape(4.dp)
        } else {
            RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp)
        }
        // Empty contentPadding lets the icon fill the whole button instead of sitting inside the
        // default padding.
        Button(
            onClick = onHomeClick,
            modifier = Modifier.fillMaxSize(),
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = containerColor,
                contentColor = Color.White,
            ),
            elevation = elevation,
            contentPadding = PaddingValues(),
            content = {
                Icon(
                    modifier = Modifier.fillMaxSize(),
                    painter = painterResource(R.drawable.home),
                    contentDescription = "",
                )
            }
        )
    }
}


/**
 * Button showing pack artwork when artworkPath is non-empty, and only the pack name otherwise; a
 * null packName shows as empty text.
 */
@Composable
fun ProjectButton(
    modifier: Modifier,
    onClick: () -> Unit,
    isTabletLayout: Boolean,
    artworkPath: String?,
    packName: String?,
    backgroundColor: Color = fillGrey1,
    shape: Shape,
    elevation: ButtonElevation
) {
    // The backgroundColor is both the container colour and, in the artwork branch, the fill behind
    // the image.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = ButtonDefaults.buttonColors(containerColor = backgroundColor),
        elevation = elevation,
        contentPadding = PaddingValues(),
        content = {
            if (!artworkPath.isNullOrEmpty()) {
                // The image is cropped to fill the button and clipped to the same shape. If the
                // load fails, default_artwork is drawn instead. On tablet the crop is anchored to
                // the bottom centre. The image's own clickable forwards to the same onClick, so a
                // tap on the artwork still triggers the button action.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    content = {
                        val alignment = if (isTabletLayout) Alignment.BottomCenter else Alignment.Center
                        val context = LocalContext.current
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(artworkPath)
                                .crossfade(true)
                                .build(),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .background(color = backgroundColor, shape)
                                .clickable { onClick.invoke() }
                                .clip(shape),
                            error = painterResource(R.drawable.default_artwork),
                            alignment = alignment,
                            contentScale = ContentScale.Crop
                        )

                        if (isTabletLayout) {
                            // On tablet only, the pack name is laid over the artwork, centred and
                            // nudged 4.dp to the right.
                            Text(
                                text = packName ?: "",
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .offset(x = 4.dp),
                                fontFamily = FontFamily(Font(R.font.sofia_pro_bold)),
                                fontSize = with(LocalDensity.current) {
                                    // toSp divides by the font scale, which cancels the system
                                    // text scaling. For example, 20.dp at font scale 1.5 becomes
                                    // about 13.3.sp, and that still renders 20.dp tall.
                                    dimensionResource(R.dimen.pack_name_size).toSp()
                                }
                            )
                        }
                    }
                )
            } else {
                // Without artwork, both layouts show only the centred pack name, sized the same
                // way as the tablet overlay.
                Text(
                    text = packName ?: "",
                    fontSize = with(LocalDensity.current) {
                        dimensionResource(R.dimen.pack_name_size).toSp()
                    },
                    fontFamily = FontFamily(Font(R.font.sofia_pro_bold)),
                )
            }
        }
    )
}
