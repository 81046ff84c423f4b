/*
 * Loads the sample of the pad at a given player index into the engine's preview player and plays
 * it briefly. The invoke operator resolves the pad's metadata through PackController, registers a
 * listener for the preview player's sample-loaded parameter, then starts the load. When the
 * listener sees state 1, it copies beats, tempo, play mode, time-stretch, quantize and key
 * settings onto the preview player and resumes the suspended call. The listener is removed
 * afterwards whether or not loading finished, and the player is pressed for 200 ms and released
 * only after a successful load.
 */
package com.evlevan.remixlive.controllers

import com.evlevan.common.controllers.PackController
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.nativeInterface.RLPlayer.SettableFloatParameter
import com.evlevan.common.nativeInterface.RLPlayer.SettableIntParameter
import com.evlevan.common.utils.KeyboardUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.math.roundToInt

object previewPlayer {
    /**
     * Suspends until the sample loads or the timeout elapses. It returns without loading anything
     * if the engine, pack controller, pad controller or pad metadata is missing.
     */
    suspend operator fun invoke(playerIdx: Int) {
        RLEngine.instance
            ?.also { engine ->
                var callback: SampleLoadedCallback? = null
                // Captured once so that the listener registration, the load and the unregistration
                // all address the same preview slot.
                val previewPlayerIndex = engine.previewPlayerIndex
                val packController = PackController.instance ?: return
                val padController = packController.getPadControllerForPlayerIndex(playerIdx) ?: return
                val padWrapperInfo = padController.padWrapperInfo ?: return

                // If state 1 never arrives within 4000 ms, withTimeout throws
                // TimeoutCancellationException out of this function, so the press
                // below is not reached.
                val loadingSuccess = try { withTimeout(4000) {
                    suspendCancellableCoroutine<Boolean> { continuation ->
                        callback = object : SampleLoadedCallback {
                            // Starts at -1 so the first reported state is handled. After that,
                            // repeated reports of an unchanged state are ignored.
                            var oldValue = -1
                            override fun onSampleLoaded(state: Int) {
                                if (oldValue == state) return
                                oldValue = state
                                if (state == 1) {
                                    // Integer beats are rounded, so 3.6 becomes 4, while
                                    // BEATS_FLOAT in the next call keeps the exact 3.6.
                                    engine.players.setParamInt(
                                        previewPlayerIndex,
                                        SettableIntParameter.BEATS, padWrapperInfo.beats.roundToInt()
                                    )
                                    engine.players.setParamFloat(
                                        previewPlayerIndex,
                                        SettableFloatParameter.BEATS_FLOAT, padWrapperInfo.beats
                                    )
                                    engine.players.setParamFloat(
                                        previewPlayerIndex,
                                        SettableFloatParameter.BPM, padWrapperInfo.bpm
                                    )

                                    // Sample types 0 and 1 are time-stretched and quantized; others are not
                                    if (padWrapperInfo.sampleType != 0 &&
                                        padWrapperInfo.sampleType != 1
                                    ) {
                                        engine.players.setTimeStretch(previewPlayerIndex, false)
                                        engine.players.setParamInt(
                                            engine.previewPlayerIndex,
                                            SettableIntParameter.PLAY_MODE,
                                            1
                                        )
                                        engine.players.setParamFloat(
                                            previewPlayerIndex,
                                            SettableFloatParameter.QUANTIZE, .0f
                                        )
                                    } else {
                                        engine.players.setParamInt(
                                            previewPlayerIndex,
                                            SettableIntParameter.PLAY_MODE,
                                            0
                                        )
                                        engine.players.setTimeStretch(previewPlayerIndex, true)
                                        engine.players.setParamFloat(
                                            previewPlayerIndex,
                                            SettableFloatParameter.QUANTIZE, -1.0f
                                        )
                                    }
                                    // keyId is split into a root note and a scale for the target
                                    // key. sourceKeyId gets the same split below for the sample's
                                    // original key.
                                    engine.players.setParamInt(
                                        previewPlayerIndex,
                                        SettableIntParameter.KEY,
                                        KeyboardUtils.convertSampleKeyToRootNote(padWrapperInfo.keyId)
                                    )
                                    engine.players.setParamInt(
                                        previewPlayerIndex,
                                        SettableIntParameter.SCALE,
                                        KeyboardUtils.convertSampleKeyToScale(padWrapperInfo.keyId)
                                    )
                                    engine.players.setParamInt(
                                        previewPlayerIndex,
                                        SettableIntParameter.SOURCE_KEY,
                                        KeyboardUtils.convertSampleKeyToRootNote(padWrapperInfo.sourceKeyId)
                                    )
                                    engine.players.setParamInt(
                                        previewPlayerIndex,
                                        SettableIntParameter.SOURCE_SCALE,
                                        KeyboardUtils.convertSampleKeyToScale(padWrapperInfo.sourceKeyId)
                                    )
                                    // Resumes with true only after all parameters are set, so the
                                    // press below acts on a configured player. The cancellation
                                    // handler does nothing.
                                    continuation.resume(true) { _ -> }
                                }
                            }
                        }
                        // Registered before loadSample so that a load-completion notification
                        // cannot arrive before a listener exists.
                        engine.players.registerListener(
                            previewPlayerIndex,
                            RLPlayer.ListenableParam._SMP_LOADED, "onSampleLoaded", callback
                        )
                        engine.players.loadSample(previewPlayerIndex, padWrapperInfo.filePath)
                    }
                }
                } finally {
                // The fresh scope is not tied to this coroutine's Job, so the unregistration still
                // runs after a timeout has cancelled this coroutine. It is queued on the main
                // dispatcher and may run after this function has moved on.
                CoroutineScope(Job() + Dispatchers.Main).launch {
                    engine.players.unRegisterListener(previewPlayerIndex, callback)
                }
                }
                if (loadingSuccess) {
                    // Pressing, waiting 200 ms and releasing gives the preview player a short tap.
                    engine.players.setPressedState(previewPlayerIndex, true)
                    delay(200)
                    engine.players.setPressedState(previewPlayerIndex, false)
                }

            }
    }
}
