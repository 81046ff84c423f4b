/*
 * Keeps track of the MIDI devices the native engine reports and decides which mapping file each
 * device should use. It loads those mappings into the engine and stores each device's mapping
 * configuration as JSON in the default SharedPreferences. Two maps hold the shared state: one
 * links engine device identifiers to key names, and one links key names to configurations.
 * Connection callbacks, preference changes and user actions on mapping files (duplicate, rename,
 * delete) all update these maps, so configurations that point at a changed file are rewritten,
 * reloaded and saved. One process-wide instance is managed through the companion object, which
 * also tells listeners when that instance is created and before it is destroyed.
 */
package com.evlevan.common.controllers

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.evlevan.common.app.AbstractApplication
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.objects.MidiDeviceInfo
import com.evlevan.common.objects.MidiMappingConfiguration
import com.evlevan.common.objects.MidiMappingPreset
import com.evlevan.common.utils.FileUtils
import com.evlevan.common.utils.FileUtilsExt
import com.evlevan.common.utils.RLUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import org.json.JSONObject

/**
 * Built only through createInstance, which passes just a context, so
 * deviceAndBuiltInMappingManager always takes its default. A null serviceContext skips every
 * preference, asset and notification step.
 */
class MidiController private constructor(
    private val serviceContext: Context?,
    private val deviceAndBuiltInMappingManager: IMidiDeviceAndBuiltInMappingManager = DummyMidiDeviceAndBuiltInMappingManager()
) : SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {

        @JvmField
        var instance: MidiController? = null

        /**
         * Registered listeners are kept in a HashSet, so adding the same listener twice registers
         * it once and notifies it once.
         */
        private val listeners = hashSetOf<Listener>()

        /**
         * Add a listener on MidiController's creation and destruction
         */
        @JvmStatic
        fun addListener(listener: Listener) {
            // HashSet.add returns false for a listener that is already registered, and the method
            // then returns without dispatching anything.
            val shouldDispatchOnDestroy = listeners.add(listener)
            if(!shouldDispatchOnDestroy) return
            // A listener added after the instance exists is told about creation at once, so it
            // behaves the same as one that was registered before createInstance.
            instance?.let { listener.midiControllerCreated() }
        }
        /**
         * Remove a listener on MidiController's creation and destruction
         */
        @JvmStatic
        fun removeListener(listener: Listener) {
            val shouldDispatchOnDestroy = listeners.remove(listener)
            if(!shouldDispatchOnDestroy) return
            // A listener removed while an instance is alive gets the destruction callback now,
            // because it will not receive the one sent by destroyInstance.
            instance?.let { listener.midiControllerWillBeDestroyed() }
        }

        @JvmStatic
        fun createInstance(serviceContext: Context) {
            instance = MidiController(serviceContext)
            // Listeners are notified only after the instance field is assigned, so they can read
            // instance inside midiControllerCreated.
            listeners.forEach { it.midiControllerCreated() }
        }

        @JvmStatic
        fun destroyInstance() {
            // Listeners are notified while instance is still non-null. The engine listener and the
            // preference listener are then unregistered, and instance is cleared last.
            listeners.forEach { it.midiControllerWillBeDestroyed() }
            RLEngine.instance!!.unRegisterListener(instance)
            instance?.destroy()
            instance = null
        }

        /**
         * Devices whose reported name appears here are ignored when a connection event arrives, so
         * they never enter midiDevices or the maps.
         */
        private val midiDevicesFiltered = arrayOf("Midi Through")
    }

    interface Listener {
        fun midiControllerCreated()
        fun midiControllerWillBeDestroyed()
    }

    /**
     * Adds a fake test device and displays the device notification
     */
    private fun testDevice() {
        // Adds the entry to the current set in place, without assigning midiDevices.value again.
        midiDevices.value?.plusAssign(MidiDeviceInfo("Test Device", "-132", true, true))
        val mainActivity = (serviceContext?.applicationContext as AbstractApplication?)?.mainActivity ?: return
        deviceAndBuiltInMappingManager.displayDeviceNotification(mainActivity)
    }

    /**
     * Unregisters the shared preferences listener
     */
    private fun destroy() {
        // Without a context nothing was registered in init, so there is nothing to unregister.
        PreferenceManager.getDefaultSharedPreferences(serviceContext ?: return)
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Apply mapping for Device with [deviceName] and mapping settings with [midiMappingConfiguration]
     */
    fun applyMidiMappingFor(deviceName: String, mappingDeviceKeyName: String, midiMappingConfiguration: MidiMappingConfiguration) {

        // The device is chosen in this order: the device whose identifier matches the
        // configuration's lastDeviceIdentifier, then the device already bound to
        // mappingDeviceKeyName, then an unbound device with the same name, and finally any device
        // with that name. The caller must make sure a device named deviceName is connected,
        // because the last fallback uses first.
        val connectedDevices = midiDevices.value ?: return
        val deviceInfo = connectedDevices.firstOrNull { it.deviceIdentifier == midiMappingConfiguration.lastDeviceIdentifier }
            ?: connectedDevices.firstOrNull { midiDeviceKeyNameByDeviceIdentifiers[it.deviceIdentifier] == mappingDeviceKeyName }
            ?: connectedDevices.firstOrNull { it.deviceName == deviceName && !midiDeviceKeyNameByDeviceIdentifiers.containsKey(it.deviceIdentifier) }
            ?: connectedDevices.first { it.deviceName == deviceName }
        // Nothing is loaded or bound when the mapping file does not exist on disk.
        if(!File(midiMappingConfiguration.mappingFilePath).exists()) return
        // The configuration is saved only when the device found differs from the one last stored.
        // For example, if lastDeviceIdentifier is "5" but the device now matched has identifier
        // "7", the configuration is persisted.
        loadMappingFor(deviceInfo, mappingDeviceKeyName, midiMappingConfiguration, midiMappingConfiguration.lastDeviceIdentifier != deviceInfo.deviceIdentifier)
    }

    fun duplicateMapping(mappingPresetToDuplicate: MidiMappingPreset): MidiMappingPreset? {

        // Returns null when there is no context or no user mappings directory. It also returns
        // null if the source file is missing, the target name already exists, or the copy fails.
        val mappingsDir = RLUtils.getUserMappingsDirectory(serviceContext ?: return null) ?: return null
        val mappingsDirFile = File(mappingsDir)

        val mappingIncrement = FileUtilsExt.findIncrementForFile(mappingsDirFile, mappingPresetToDuplicate.presetName, "rmxlmap")
        val mappingToDuplicatePath = mappingPresetToDuplicate.filePath

        val mappingToDuplicateFile = File(mappingToDuplicatePath)
        if (!mappingToDuplicateFile.exists()) return null

        // A positive increment is added to the name. For example, preset "Drums" with increment 2
        // gives "Drums (2).rmxlmap", and increment 0 keeps "Drums.rmxlmap".
        val duplicateFileName = if (mappingIncrement > 0) {
            "${mappingPresetToDuplicate.presetName} ($mappingIncrement).rmxlmap"
        }
        else {
            "${mappingPresetToDuplicate.presetName}.rmxlmap"
        }

        val duplicateFile = File(mappingsDirFile, duplicateFileName)
        var result: MidiMappingPreset? = null
        try {
            // createNewFile returns false when the file already exists, so an existing mapping is
            // never overwritten and the method then returns null.
            if (duplicateFile.createNewFile()) {
                FileOutputStream(duplicateFile).use { FileUtils.copyFile(FileInputStream(mappingToDuplicateFile), it) }
                result = MidiMappingPreset(duplicateFile.nameWithoutExtension, duplicateFile.path, true)
            }
        }
        catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    fun renameMapping(mappingPreset: MidiMappingPreset, newName: String): Boolean {

        val mappingsDir = RLUtils.getUserMappingsDirectory(serviceContext ?: return false) ?: return false
        val mappingsDirFile = File(mappingsDir)

        // The increment is worked out for the new name, so renaming to a name that is taken gives
        // a numbered name instead of replacing the other file.
        val increment = FileUtilsExt.findIncrementForFile(mappingsDirFile, newName, "rmxlmap")
        val mappingToRenamePath = mappingPreset.filePath

        val mappingToRenameFile = File(mappingToRenamePath)
        if (!mappingToRenameFile.exists()) return false

        val renamedFileName = if (increment > 0) {
            "${newName} ($increment).rmxlmap"
        }
        else {
            "${newName}.rmxlmap"
        }

        val renamedFile = File(mappingsDirFile, renamedFileName)
        var result = false
        try {
            result = mappingToRenameFile.renameTo(renamedFile)
        }
        catch (e: IOException) {
            e.printStackTrace()
        }
        // After a successful rename, every stored configuration that pointed at the old path is
        // moved to the new file by mappingChanged.
        if (result) {
            mappingChanged(mappingPreset, MidiMappingPreset(renamedFile.nameWithoutExtension, renamedFile.path, true))
        }
        return result
    }

    fun deleteMapping(mappingPreset: MidiMappingPreset) {

        val mappingToDeleteFile = File(mappingPreset.filePath)
        if (!mappingToDeleteFile.exists()) return

        // If the built-in mappings directory cannot be found, nothing is deleted.
        val builtInMappingsDir = RLUtils.getBuiltInMappingsDirectory(serviceContext) ?: return
        // Prevent built in mapping from being deleted
        val pathOfMappingToDelete = mappingToDeleteFile.path
        // Built-in files are recognised by checking whether the path contains the built-in
        // directory as a substring.
        if (pathOfMappingToDelete.contains(builtInMappingsDir)) return

        mappingToDeleteFile.delete()
        // Passing null sets the mapping path of every configuration that used this file to an
        // empty string.
        mappingChanged(mappingPreset, null)
    }

    /**
     * Used by renameMapping and deleteMapping. Every configuration whose file path equals the old
     * one is updated, reloaded on the device bound to its key if that device is connected, and
     * written back to the saved JSON under its key.
     */
    private fun mappingChanged(oldMidiMapping: MidiMappingPreset, newMidiMapping: MidiMappingPreset?) {
        val connectedDevices = midiDevices.value ?: return
        val preferences = PreferenceManager.getDefaultSharedPreferences(serviceContext ?: return)

        var savedMappingConfigString = preferences.getString("midi_mapping_configuration", null) ?: JSONObject().toString()
        val savedMappingConfigJson = JSONObject(savedMappingConfigString)

        mappingConfigurationByDeviceKeyNames.forEach { entry ->

            val mappingConfig = entry.value
            val deviceKeyName = entry.key
            if (mappingConfig.mappingFilePath == oldMidiMapping.filePath) {

                // When the mapping was deleted, newMidiMapping is null and the path becomes an
                // empty string.
                mappingConfig.mappingFilePath = newMidiMapping?.filePath ?: ""

                // Apply new configuration to matching device
                val deviceIdentifierName = midiDeviceKeyNameByDeviceIdentifiers.entries.firstOrNull {
                    it.value == entry.key
                }

                if (deviceIdentifierName != null) {
                    val connectedDeviceInfo = connectedDevices.firstOrNull {
                        it.deviceIdentifier == deviceIdentifierName.key
                    }
                    // The stored path was already changed in place above, so shouldSaveInSettings
                    // is false and saving is left to the single write at the end.
                    if (connectedDeviceInfo != null) loadMappingFor(connectedDeviceInfo, deviceKeyName, mappingConfig, false)
                }

                savedMappingConfigJson.remove(deviceKeyName)
                savedMappingConfigJson.put(deviceKeyName, mappingConfig.toJsonString())
            }
        }
        // A single preference write covers all changed keys. While the controller's preference
        // listener is registered, this write causes onSharedPreferenceChanged to parse the JSON
        // again into mappingConfigurationByDeviceKeyNames.
        preferences.edit().putString("midi_mapping_configuration", savedMappingConfigJson.toString()).apply()
    }

    /**
     * Maps device key names (a device name, or "Name (n)" when several devices share a name) to
     * their mapping configuration. It is filled from preferences, by loadMappingFor and by
     * midiMappingConfForDevice.
     */
    private val mappingConfigurationByDeviceKeyNames = mutableMapOf<String, MidiMappingConfiguration>()
    /**
     * Looks the device up by its bound key name, or by its plain name if it is unbound. If no
     * configuration exists, it creates and stores one with an empty path and false, so later calls
     * for this device return that same object.
     */
    fun midiMappingConfForDevice(device: MidiDeviceInfo): MidiMappingConfiguration {
        val deviceKey = midiDeviceKeyNameByDeviceIdentifiers[device.deviceIdentifier] ?: device.deviceName

        return mappingConfigurationByDeviceKeyNames[deviceKey]
                ?: MidiMappingConfiguration("", device.deviceIdentifier, false).also {
                    mappingConfigurationByDeviceKeyNames[deviceKey] = it
                }
    }

    /**
     * The engine gets the mapping file and enabled flag only while midiDevicesAuthorized is true.
     * The key and configuration are recorded in both maps either way, so the midiDevicesAuthorized
     * setter can load them later.
     */
    fun loadMappingFor(deviceInfo: MidiDeviceInfo, mappingDeviceKeyName: String, mappingConfiguration: MidiMappingConfiguration, shouldSaveInSettings: Boolean) {
        if(midiDevicesAuthorized){
            RLEngine.instance?.loadMappingFileFor(deviceInfo.deviceIdentifier, mappingConfiguration.mappingFilePath)
            RLEngine.instance?.setMidiDeviceEnabled(deviceInfo.deviceIdentifier, mappingConfiguration.isDeviceEnabled)
        }
        midiDeviceKeyNameByDeviceIdentifiers[deviceInfo.deviceIdentifier] = mappingDeviceKeyName
        mappingConfigurationByDeviceKeyNames[mappingDeviceKeyName] = mappingConfiguration

        if (shouldSaveInSettings) {
            // The maps are already updated at this point, so a missing context skips only
            // persistence.
            val preferences = PreferenceManager.getDefaultSharedPreferences(serviceContext ?: return)

            var savedMappingConfigString = preferences.getString("midi_mapping_configuration", null) ?: JSONObject().toString()
            val savedMappingConfigJson = JSONObject(savedMappingConfigString)

            // The entry under this key is replaced and the rest of the saved JSON is kept as it
            // is.
            savedMappingConfigJson.remove(mappingDeviceKeyName)
            savedMappingConfigJson.put(mappingDeviceKeyName, mappingConfiguration.toJsonString())
            preferences.edit().putString("midi_mapping_configuration", savedMappingConfigJson.toString()).apply()
        }
    }

    fun setMidiDeviceEnabled(deviceInfo: MidiDeviceInfo, shouldBeEnabled: Boolean, shouldSaveInSettings: Boolean) {
        // The engine is updated even when no configuration exists for the device. The stored flag
        // changes, and is saved, only when a configuration exists.
        RLEngine.instance?.setMidiDeviceEnabled(deviceInfo.deviceIdentifier, shouldBeEnabled)

        val deviceKey = midiDeviceKeyNameByDeviceIdentifiers[deviceInfo.deviceIdentifier] ?: deviceInfo.deviceName
        val mappingConfig = mappingConfigurationByDeviceKeyNames[deviceKey] ?: return

        mappingConfig.isDeviceEnabled = shouldBeEnabled

        if (shouldSaveInSettings) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(serviceContext ?: return)

            var savedMappingConfigString = preferences.getString("midi_mapping_configuration", null) ?: JSONObject().toString()
            val savedMappingConfigJson = JSONObject(savedMappingConfigString)

            savedMappingConfigJson.remove(deviceKey)
            savedMappingConfigJson.put(deviceKey, mappingConfig.toJsonString())
            preferences.edit().putString("midi_mapping_configuration", savedMappingConfigJson.toString()).apply()
        }
    }

    /**
     * Reloads the mapping configurations saved in SharedPreferences when they change
     */
    override fun onSharedPreferenceChanged(sharedPrefs: SharedPreferences?, key: String?) {
        // Also called directly from init to load the saved configurations at startup. Each
        // top-level JSON key is a device key name whose value is a configuration serialized as a
        // JSON string.
        val preferences = sharedPrefs ?: return
        when (key) {
            "midi_mapping_configuration" -> {
                val configEntriesJsonString = preferences.getString("midi_mapping_configuration", null) ?: return
                val configEntriesJson = JSONObject(configEntriesJsonString)
                val keysIt = configEntriesJson.keys()
                while (keysIt.hasNext()) {
                    val keyName = keysIt.next()
                    val mappingConfigJsonString = configEntriesJson.optString(keyName) ?: continue
                    // Entries are added or replaced but never removed, so a key that disappears
                    // from the saved JSON keeps its old configuration in memory.
                    mappingConfigurationByDeviceKeyNames[keyName] = MidiMappingConfiguration.fromJSonString(mappingConfigJsonString)
                }
            }
            else -> { /* nothing */
            }
        }
    }

    /**
     * Maps engine device identifiers to the key name chosen for each connected device. Entries are
     * added by loadMappingFor and removed on disconnection, and the values are checked to keep key
     * names unique among connected devices.
     */
    private val midiDeviceKeyNameByDeviceIdentifiers = mutableMapOf<String, String?>()

    /**
     * Holds the set of connected devices. The set is changed in place and then assigned to value
     * again so that observers are notified.
     */
    val midiDevices = MutableLiveData<MutableSet<MidiDeviceInfo>>(mutableSetOf())

   var midiDevicesAuthorized = false
       set(value) {
           // Only a real change of the flag does anything, so setting the same value twice does
           // not reload mappings.
           if (field == value) return
           field = value
           if (value) {
               midiDevices.value?.forEach {
                   // Devices with no bound key or no configuration are skipped when mappings are
                   // reloaded.
                   val keyName = midiDeviceKeyNameByDeviceIdentifiers[it.deviceIdentifier] ?: return@forEach
                   val config = mappingConfigurationByDeviceKeyNames[keyName] ?: return@forEach
                   RLEngine.instance?.loadMappingFileFor(it.deviceIdentifier, config.mappingFilePath)
               }
           }
           else {
               midiDevices.value?.forEach {
                   // When authorization is turned off, every connected device is sent an empty
                   // mapping path.
                   RLEngine.instance?.loadMappingFileFor(it.deviceIdentifier, "")
               }
           }
       }

    /**
     * Message received from JNI when a Midi device is connected or pulled out
     */
    @Suppress("unused")
    private fun onMidiDeviceConnectionChanged(deviceID: Int) {
        // This method is registered with the engine by its name as text in init, so renaming it
        // also means changing that registration.
        val connectedDevices = midiDevices.value ?: return
        val deviceInfo = RLEngine.instance?.getMidiDeviceInfo(deviceID) ?: return

        // Discard fake Midi devices
        if (midiDevicesFiltered.contains(deviceInfo.deviceName)) return

        if (deviceInfo.isConnected) {

            /* analytics */
            val params = Bundle().apply {
                putString(MobileServices.Analytics.StandardParams.itemName, deviceInfo.deviceName)
            }
            when {
                deviceInfo.hasMapping -> {
                    MobileServices.Analytics.logEvent(serviceContext ?: return, "supportedMidiDeviceConnected", params)
                }
                else -> {
                    MobileServices.Analytics.logEvent(serviceContext ?: return, "unsupportedMidiDeviceConnected", params)
                }
            }
            /* end analytics */

            // Add connected Midi device to Midi devices list
            connectedDevices += deviceInfo

            // Handle mapping selection when a new device is connected and load it
            checkAndApplyCorrectMappingFor(deviceInfo, 1)
        }
        else {

            // Observers receive the key name before the identifier binding is removed below,
            // because deviceKeyNameFor needs that binding to return "Name (2)" rather than the
            // plain name.
            deviceCurrentlyDisconnected.value = deviceKeyNameFor(deviceInfo)

            // Midi device is disconnected, forget about it
            midiDeviceKeyNameByDeviceIdentifiers.remove(deviceInfo.deviceIdentifier)
            // Removing the binding frees the key name, so the next device with the same name can
            // reuse it.
            connectedDevices -= deviceInfo

            // Reset
            deviceCurrentlyDisconnected.value = null
        }
        // Assigning the same set again notifies midiDevices observers of the addition or removal.
        midiDevices.value = connectedDevices
    }

    /**
     * Carries the key name of the device being disconnected only while that disconnection is
     * handled, and is set back to null right after.
     */
    val deviceCurrentlyDisconnected = MutableLiveData<String?>(null)

    /**
     * This block comes after the map and LiveData initializers, which run in the order they appear
     * in the file. The maps therefore exist before onSharedPreferenceChanged fills them, and
     * moving this block above them would break that.
     */
    init {

        RLEngine.instance?.registerListener(
            RLEngine.ListenableParam.MIDI_DEVICE_ID_CONNECT,
            "onMidiDeviceConnectionChanged",
            this
        )

        serviceContext?.let {
            val preferences = PreferenceManager.getDefaultSharedPreferences(it)
            preferences.registerOnSharedPreferenceChangeListener(this)
            // The listener fires only on later changes, so the saved configurations are loaded
            // once here by calling it directly.
            onSharedPreferenceChanged(preferences, "midi_mapping_configuration")
            deviceAndBuiltInMappingManager.copyBuiltInMappingsIfNeeded(it)
            constructBuiltInMappingConfiguration(it)
        }
    }

    /**
     * Chooses a key name that no connected device is using yet. For example, if "Pad" and "Pad
     * (2)" are already bound, a third "Pad" gets "Pad (3)". It then applies that key's saved
     * configuration, or the built-in one for the device's name, or else binds an empty
     * configuration and saves it.
     */
    private tailrec fun checkAndApplyCorrectMappingFor(deviceInfo: MidiDeviceInfo, deviceNumber: Int) {
        val deviceKeyName = deviceInfo.deviceName.let { name -> if(deviceNumber > 1) "$name ($deviceNumber)" else name }
        when {
            midiDeviceKeyNameByDeviceIdentifiers.containsValue(deviceKeyName) -> {
                checkAndApplyCorrectMappingFor(deviceInfo, deviceNumber + 1)
            }
            mappingConfigurationByDeviceKeyNames[deviceKeyName] != null -> {
                applyMidiMappingFor(deviceInfo.deviceName, deviceKeyName, mappingConfigurationByDeviceKeyNames[deviceKeyName] ?: return)
            }
            ::builtInMappingConfiguration.isInitialized && builtInMappingConfiguration[deviceInfo.deviceName] != null -> {
                applyMidiMappingFor(deviceInfo.deviceName, deviceKeyName, builtInMappingConfiguration[deviceInfo.deviceName] ?: return)
            }
            else -> {
                // Try to load mapping for Midi Learn devices
                loadMappingFor(deviceInfo, deviceKeyName, MidiMappingConfiguration("", deviceInfo.deviceIdentifier, false), true)
            }
        }
    }

    /**
     * Keys are device names as the engine reports them. Every entry points at a file in the
     * built-in directory, with identifier "-1" and true.
     */
    private lateinit var builtInMappingConfiguration: Map<String, MidiMappingConfiguration>
    private fun constructBuiltInMappingConfiguration(serviceContext: Context) {
        // A null or empty directory leaves the map unset and skips copying the assets.
        val builtInMappingsDir = RLUtils.getBuiltInMappingsDirectory(serviceContext).takeUnless { it.isNullOrEmpty() } ?: return
        builtInMappingConfiguration =
            mapOf(
                "Focusrite A.E. Ltd Launchpad" to MidiMappingConfiguration(
                    "$builtInMappingsDir/Launchpad.rmxlmap", "-1", true
                ),
                "Focusrite A.E. Ltd Launchpad MK2" to MidiMappingConfiguration(
                    "$builtInMappingsDir/Launchpad MK2.rmxlmap", "-1", true
                ),
                "FOCUSRITE - Novation Launchpad MK3" to MidiMappingConfiguration(
                    "$builtInMappingsDir/Launchpad Mini MK3.rmxlmap", "-1", true
                ),
                "Focusrite A.E. Ltd Launchpad Mini" to MidiMappingConfiguration(
                    "$builtInMappingsDir/Launchpad Mini.rmxlmap", "-1", true
                ),
                "Focusrite A.E. Ltd Launchpad S" to MidiMappingConfiguration(
                    "$builtInMappingsDir/Launchpad S.rmxlmap", "-1", true
                ),
                "Focusrite A.E. Ltd Launchpad X" to MidiMappingConfiguration(
                    "$builtInMappingsDir/Launchpad X.rmxlmap", "-1", true
                ),
                "Focusrite A.E. Ltd Launchpad Pro" to MidiMappingConfiguration(
                    "$builtInMappingsDir/Launchpad Pro.rmxlmap", "-1", true
                ),
                "AKAI PROFESSIONAL,LP APC MINI" to MidiMappingConfiguration(
                    "$builtInMappingsDir/APC MINI.rmxlmap", "-1", true
                ),
                "MPKmini2" to MidiMappingConfiguration(
                    "$builtInMappingsDir/MPKmini2.rmxlmap", "-1", true
                ),
                "MPKmini3" to MidiMappingConfiguration(
                    "$builtInMappingsDir/MPKmini3.rmxlmap", "-1", true
                )
            )
        // Copy RJ mapping files from assets/mappings Folder Only if File doesn't exist or forceCopy is set to True
        val savedMappingVersion = PreferenceManager.getDefaultSharedPreferences(serviceContext).getInt("last_mapping_version", -1)
        // A missing preference reads as -1, which is below any version code, so the first start
        // copies every file again.
        val forceCopy = savedMappingVersion < AbstractApplication.VERSION_CODE
        val assetManager = serviceContext.assets
        try {
            (assetManager.list("mappings") ?: return).forEach {
                val mappingFile = File(builtInMappingsDir, it)
                // Asset files are copied when they are missing or when the app version is newer
                // than the last one that copied them.
                if (!mappingFile.exists() || forceCopy) {
                    FileOutputStream(mappingFile).use { output -> FileUtils.copyFile(assetManager.open("mappings/$it"), output) }
                }
            }
            // The version is stored only after all copies succeed, so an IOException means every
            // file is copied again on the next start.
            if (forceCopy) {
                PreferenceManager.getDefaultSharedPreferences(serviceContext).edit().putInt("last_mapping_version", AbstractApplication.VERSION_CODE).apply()
            }
        }
        catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun deviceKeyNameFor(deviceInfo: MidiDeviceInfo): String {
        // Gives the bound key name if there is one, otherwise the plain device name.
        return midiDeviceKeyNameByDeviceIdentifiers[deviceInfo.deviceIdentifier] ?: deviceInfo.deviceName
    }

    /**
     * Returns the bound key if the device has one. Otherwise it returns the first free name: for
     * "Pad" with "Pad" already in use, it gives "Pad (2)", then "Pad (3)". Unlike
     * checkAndApplyCorrectMappingFor, it does not bind the result.
     */
    fun findOrIncrementDeviceKeyName(deviceInfo: MidiDeviceInfo): String {

        var deviceKeyName = midiDeviceKeyNameByDeviceIdentifiers[deviceInfo.deviceIdentifier]
        if (deviceKeyName != null) return deviceKeyName
        deviceKeyName = deviceInfo.deviceName

        var dupIndex = 1
        while(midiDeviceKeyNameByDeviceIdentifiers.containsValue(deviceKeyName)) {
            // The index is increased before use, so the first name tried after the plain name uses
            // (2), the same format as in checkAndApplyCorrectMappingFor.
            deviceKeyName = "${deviceInfo.deviceName} ${"(${++dupIndex})"}"
        }

        return deviceKeyName ?: deviceInfo.deviceName
    }
}
