package com.evlevan.common.objects

import org.json.JSONObject

/**
 * The mapping chosen for one device key name: the mapping file to load (empty for none), the
 * identifier of the device connection it was last applied to and whether the device is enabled.
 * Saved in the "midi_mapping_configuration" preference as one JSON string per device key name.
 */
class MidiMappingConfiguration(
    var mappingFilePath: String,
    val lastDeviceIdentifier: String,
    var isDeviceEnabled: Boolean
) {

    /**
     * {"mappingFilePath": ..., "lastDeviceIdentifier": ..., "isDeviceEnabled": ...}
     */
    fun toJsonString(): String = JSONObject().apply {
        put(KEY_MAPPING_FILE_PATH, mappingFilePath)
        put(KEY_LAST_DEVICE_IDENTIFIER, lastDeviceIdentifier)
        put(KEY_IS_DEVICE_ENABLED, isDeviceEnabled)
    }.toString()

    companion object {
        private const val KEY_MAPPING_FILE_PATH = "mappingFilePath"
        private const val KEY_LAST_DEVICE_IDENTIFIER = "lastDeviceIdentifier"
        private const val KEY_IS_DEVICE_ENABLED = "isDeviceEnabled"

        /**
         * Reads what toJsonString wrote. Missing values give an empty path, the identifier "-1" (no
         * connection) and a disabled device; text that is not JSON throws JSONException.
         */
        @JvmStatic
        fun fromJSonString(jsonString: String): MidiMappingConfiguration {
            val json = JSONObject(jsonString)
            return MidiMappingConfiguration(
                json.optString(KEY_MAPPING_FILE_PATH, ""),
                json.optString(KEY_LAST_DEVICE_IDENTIFIER, "-1"),
                json.optBoolean(KEY_IS_DEVICE_ENABLED, false)
            )
        }
    }
}
