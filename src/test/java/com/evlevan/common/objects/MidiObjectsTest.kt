package com.evlevan.common.objects

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A mapping configuration as MidiController saves and reloads it, and a device as it connects and leaves. */
@RunWith(RobolectricTestRunner::class)
class MidiObjectsTest {

    @Test
    fun mappingConfigurationSurvivesItsJsonString() {
        val saved = MidiMappingConfiguration("/mappings/Launchpad.rmxlmap", "12", true)
        val read = MidiMappingConfiguration.fromJSonString(saved.toJsonString())
        assertEquals("/mappings/Launchpad.rmxlmap", read.mappingFilePath)
        assertEquals("12", read.lastDeviceIdentifier)
        assertTrue(read.isDeviceEnabled)
    }

    @Test
    fun disconnectedDeviceRemovesTheConnectedOne() {
        val devices = mutableSetOf(MidiDeviceInfo("MPKmini3", "5", true, true))
        devices -= MidiDeviceInfo("MPKmini3", "5", false, true)
        assertTrue(devices.isEmpty())
    }
}
