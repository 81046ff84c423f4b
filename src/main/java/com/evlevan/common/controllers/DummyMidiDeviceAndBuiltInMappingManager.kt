package com.evlevan.common.controllers

import android.app.Activity
import android.content.Context

/**
 * Default manager of MidiController: it adds nothing. MidiController copies the built-in mapping
 * assets itself (constructBuiltInMappingConfiguration) and shows no device notification.
 */
class DummyMidiDeviceAndBuiltInMappingManager : IMidiDeviceAndBuiltInMappingManager {
    override fun copyBuiltInMappingsIfNeeded(context: Context) {
    }

    override fun displayDeviceNotification(activity: Activity) {
    }
}
