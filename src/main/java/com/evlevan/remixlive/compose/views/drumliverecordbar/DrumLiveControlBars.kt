/*
 * Shows the side control bar for the drum live screen, chosen by a BarMode: nothing for the
 * volume, record and punch modes, a vertical list of roll choices for Roll, and a labelled fill
 * slider for Velocity. Values are read from the view model with collectAsStateWithLifecycle. User
 * input goes back through setRoll and setVelocity, so the bars keep no state of their own.
 * DrumLiveSliderBar is shared by the volume and velocity bars, which differ only in their title.
 */
package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlevan.remixlive.compose.components.FillSlider
import com.evlevan.remixlive.compose.theme.fG1
import com.evlevan.remixlive.compose.theme.fillGrey1
import com.evlevan.remixlive.compose.theme.fillGrey2

@Composable
fun DrumLiveControlBars(
    modifier: Modifier = Modifier,
    viewModel: DrumLiveControlBarsViewModel = viewModel(),
    barMode: BarMode
) {

    // Each branch collects only its own flow, so a flow stops being collected once its branch
    // leaves composition after a mode change.
    when (barMode) {
        BarMode.Volume, BarMode.Record, BarMode.PUNCH_RECORDER -> {
            // No bar is shown for these modes
        }

        BarMode.Roll -> {
            val rollValue by viewModel.rollState.collectAsStateWithLifecycle()
            DrumLiveRollBar(
                modifier,
                viewModel::setRoll,
                rollValue
            )
        }

        BarMode.Velocity -> {
            val velocity by viewModel.velocityState.collectAsStateWithLifecycle()
            VelocitySliderBar(
                modifier,
                viewModel::setVelocity,
                velocity
            )
        }
    }
}

@Composable
fun DrumLiveRollBar(
    modifier: Modifier,
    onRoll: (DrumRoll) -> Unit,
    currentRollValue: Float
) {
    Surface(
        modifier,
        shape = RoundedCornerShape(4.dp),
        color = fillGrey1
    ) {
        Column {
            // Every roll gets weight 1f, so the height is split equally; with four rolls, each
            // takes a quarter. An item is highlighted only when its value exactly equals
            // currentRollValue, so a value matching no roll highlights none.
            drumRolls.forEach { roll ->
                RollItem(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    roll.value == currentRollValue,
                    roll,
                    onClick = { onRoll(roll) }
                )
            }
        }
    }
}

/**
 * Same as VelocitySliderBar but labelled "Vol".
 */
@Composable
fun VolumeSliderBar(
    modifier: Modifier,
    onSlide: (Float) -> Unit,
    currentNormalizedValue: Float
){
    DrumLiveSliderBar(
        modifier,
        title = "Vol",
        onSlide,
        currentNormalizedValue
    )
}

@Composable
fun VelocitySliderBar(
    modifier: Modifier,
    onSlide: (Float) -> Unit,
    currentNormalizedValue: Float
){
    DrumLiveSliderBar(
        modifier,
        title = "Vel",
        onSlide,
        currentNormalizedValue
    )
}

@Composable
fun DrumLiveSliderBar(
    modifier: Modifier,
    title: String,
    onSlide: (Float) -> Unit,
    currentNormalizedValue: Float
) {
    Surface(
        modifier,
        shape = RoundedCornerShape(4.dp),
        color = fillGrey1
    ) {
        Column() {
            // The label sits in a fixed 40dp header, and the slider below it takes the rest of the
            // height through weight(1f).
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .fillMaxWidth(),
            ) {
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = title,
                    color = Color.White,
                    fontSize = 11.sp
                )
            }
            FillSlider(
                Modifier
                    .fillMaxWidth()
                    .weight(1f),
                currentNormalizedValue,
                onSlide
            )
        }
    }
}
@Composable
fun RollItem(
    modifier: Modifier,
    isSelected: Boolean,
    drumRoll: DrumRoll,
    onClick: () -> Unit
) {
    // The background colour marks the selected roll, and a tap anywhere in the box fires onClick,
    // which hands this roll to onRoll.
    Box(
        modifier = modifier
            .background(if (isSelected) fillGrey2 else fillGrey1, RoundedCornerShape(4.dp))
            .clickable {
                onClick()
            },
    ) {
        Text(
            modifier = Modifier.align(Alignment.Center),
            text = drumRoll.title,
            color = fG1,
            fontSize = 13.sp
        )
    }
}
