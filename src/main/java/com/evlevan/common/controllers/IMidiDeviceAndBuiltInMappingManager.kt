package com.evlevan.common.controllers

import android.app.Activity
import android.content.Context

/**
 * Device-specific part of the MIDI set-up that MidiController delegates: preparing the built-in
 * mapping files, and telling the user about a connected device.
 */
interface IMidiDeviceAndBuiltInMappingManager {
    /**
     * Makes sure the built-in mapping files are available before MidiController reads them.
     */
    fun copyBuiltInMappingsIfNeeded(context: Context)

    /**
     * Shows the user that a MIDI device is connected.
     */
    fun displayDeviceNotification(activity: Activity)
}
