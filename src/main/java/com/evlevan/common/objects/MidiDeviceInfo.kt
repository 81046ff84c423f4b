package com.evlevan.common.objects

/**
 * A MIDI device as the engine reports it (RLEngine.getMidiDeviceInfo, built by the native side
 * with the constructor (String, String, boolean, boolean), JNI signature
 * "(Ljava/lang/String;Ljava/lang/String;ZZ)V"; neither string may be null).
 *
 * deviceIdentifier names one connection of a device, deviceName its model name; hasMapping tells
 * whether the engine has a built-in mapping for it. Two infos are equal when their identifiers
 * are, so the info reported on disconnection finds the one stored on connection.
 */
class MidiDeviceInfo(
    val deviceName: String,
    val deviceIdentifier: String,
    val isConnected: Boolean,
    val hasMapping: Boolean
) {
    override fun equals(other: Any?): Boolean =
        other is MidiDeviceInfo && other.deviceIdentifier == deviceIdentifier

    override fun hashCode(): Int = deviceIdentifier.hashCode()

    override fun toString(): String = "MidiDeviceInfo($deviceName, $deviceIdentifier, connected=$isConnected)"
}
