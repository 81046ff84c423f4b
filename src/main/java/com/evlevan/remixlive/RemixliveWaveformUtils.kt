package com.evlevan.remixlive

import java.util.Locale
import kotlin.math.pow

/** Fade knob conversions: knob position (0..1) to fade time on a square curve up to 10 s, and back. */
object RemixliveWaveformUtils {
    private const val MAX_FADE_MS = 10000f

    @JvmStatic
    fun normalizeKnobValueToFadeMs(value: Float): Float = value.coerceIn(0f, 1f).pow(2) * MAX_FADE_MS

    @JvmStatic
    fun normalizeFadeMsToKnobValue(fadeMs: Float): Float = (fadeMs.coerceIn(0f, MAX_FADE_MS) / MAX_FADE_MS).pow(0.5f)

    @JvmStatic
    fun getFadeTimeMsString(fadeMs: Float): String =
        if (fadeMs < 1000f) String.format(Locale.US, "%d ms", fadeMs.toInt()) else String.format(Locale.US, "%.1f s", fadeMs / 1000f)
}
