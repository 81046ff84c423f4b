package com.evlevan.remixlive.controllers

/**
 * Receives the engine's _SMP_LOADED notification of a player; the engine calls onSampleLoaded by
 * name with the load state (1 = loaded).
 */
interface SampleLoadedCallback {
    fun onSampleLoaded(state: Int)
}
