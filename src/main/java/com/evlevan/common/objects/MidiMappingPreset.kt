package com.evlevan.common.objects

/**
 * A MIDI mapping file (.rmxlmap): presetName is the file name without extension. isUserMapping is
 * true for the user's own mappings, which can be renamed and deleted, false for built-in ones.
 */
data class MidiMappingPreset(
    val presetName: String,
    val filePath: String,
    val isUserMapping: Boolean
)
