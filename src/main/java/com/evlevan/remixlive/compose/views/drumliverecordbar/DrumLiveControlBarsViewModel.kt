package com.evlevan.remixlive.compose.views.drumliverecordbar

import androidx.lifecycle.ViewModel
import com.evlevan.common.nativeInterface.RLEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** A roll choice of the control bar: its label and the repeat length in beats (0 is off). */
data class DrumRoll(val title: String, val value: Float)

val drumRolls = listOf(
    DrumRoll("Off", 0f),
    DrumRoll("1/4", 1f),
    DrumRoll("1/8", 0.5f),
    DrumRoll("1/16", 0.25f),
    DrumRoll("1/32", 0.125f),
)

/**
 * State of the drum live control bars: the engine's drum repeat (roll) length and record velocity,
 * set through the engine and followed through its listeners.
 */
class DrumLiveControlBarsViewModel : ViewModel() {

    private val _rollState = MutableStateFlow(0f)
    val rollState: StateFlow<Float> = _rollState.asStateFlow()
    private val _velocityState = MutableStateFlow(1f)
    val velocityState: StateFlow<Float> = _velocityState.asStateFlow()

    init {
        RLEngine.instance?.registerListener(RLEngine.ListenableParam._DRUM_REPEAT_IN_BEATS, "drumRepeatChanged", this)
        RLEngine.instance?.registerListener(RLEngine.ListenableParam._RECORD_VELOCITY, "recordVelocityChanged", this)
    }

    fun setRoll(roll: DrumRoll) {
        _rollState.value = roll.value
        RLEngine.instance?.setFloatParam(RLEngine.SettableFloatParam.DRUM_REPEAT_IN_BEATS, roll.value)
    }

    fun setVelocity(velocity: Float) {
        _velocityState.value = velocity
        RLEngine.instance?.setFloatParam(RLEngine.SettableFloatParam.RECORD_VELOCITY, velocity)
    }

    @Suppress("unused")
    private fun drumRepeatChanged(value: Float) {
        _rollState.value = value
    }

    @Suppress("unused")
    private fun recordVelocityChanged(value: Float) {
        _velocityState.value = value
    }

    override fun onCleared() {
        RLEngine.instance?.unRegisterListener(this)
        super.onCleared()
    }
}
