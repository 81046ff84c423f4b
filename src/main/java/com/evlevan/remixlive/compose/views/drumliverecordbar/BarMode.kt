package com.evlevan.remixlive.compose.views.drumliverecordbar

/**
 * What the control bar beside the pads shows while a drum sequence is recorded: nothing (Record,
 * Volume, PUNCH_RECORDER), the roll choices or the velocity slider.
 */
enum class BarMode {
    Record, Roll, Velocity, Volume, PUNCH_RECORDER
}
