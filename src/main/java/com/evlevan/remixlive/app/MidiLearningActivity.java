/*
 * Maps the first connected MIDI device for learning through RLEngine. The device set is observed
 * from MidiController; on each change the previous device's mapping is finished and the new device
 * is started for learning, with a user mapping file created first if it has none. A tap starts
 * learning one learnable by identifier, and the engine calls onMidiMappingChanged back, which ends
 * that learn and rebuilds the list. Leaving the screen finishes the mapping.
 */
package com.evlevan.remixlive.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evlevan.common.controllers.MidiController;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.objects.MidiDeviceInfo;
import com.evlevan.common.objects.MidiLearnable;
import com.evlevan.common.objects.MidiMappingConfiguration;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.remixlive.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * MIDI learning, opened from Settings once MIDI control is owned. The first connected device is
 * mapped: a device with no mapping file gets a user mapping named after it. Tapping a control
 * (a pad) waits for the next message of the device and learns it; the mapping file is written
 * when the screen is left.
 */
public class MidiLearningActivity extends AppCompatActivity {

    /**
     * Parallel to the adapter's rows: a tap at position i learns learnables.get(i), and refresh
     * rebuilds both together.
     */
    private final List<MidiLearnable> learnables = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView statusView;
    private MidiDeviceInfo device;
    /**
     * Identifier of the learnable waiting for a message, or null when none is being learned.
     */
    private String learningId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_midi_learning);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.midi_learning);

        statusView = findViewById(R.id.midi_status);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.learnables_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> startLearning(learnables.get(position)));

        if (RLEngine.instance != null) {
            // The engine is given the callback's method name, so onMidiMappingChanged must keep
            // that exact name and signature.
            RLEngine.instance.registerListener(RLEngine.ListenableParam.MIDI_MAPPING_CHANGED, "onMidiMappingChanged", this);
        }
        if (MidiController.instance != null) {
            MidiController.instance.getMidiDevices().observe(this, this::onDevicesChanged);
        } else {
            // Without a controller, the screen behaves as if no device were connected.
            onDevicesChanged(null);
        }
    }

    private void onDevicesChanged(Set<MidiDeviceInfo> devices) {
        // The set's iteration order decides which device is first; with several connected, only
        // that one is mapped.
        MidiDeviceInfo first = devices == null || devices.isEmpty() ? null : devices.iterator().next();
        // The same device emitted again changes nothing, so a learn in progress is not
        // interrupted.
        if (first != null && first.equals(device)) return;
        // Writes the previous device's mapping before switching; it returns at once when there was
        // none.
        finishMapping();
        device = first;
        if (device != null) {
            MidiController midi = MidiController.instance;
            String keyName = midi.deviceKeyNameFor(device);
            MidiMappingConfiguration config = midi.midiMappingConfForDevice(device);
            if (TextUtils.isEmpty(config.getMappingFilePath())) {
                // For example, a device whose key name is K gets K.rmxlmap in the user mappings
                // directory.
                String mappingPath = new File(RLUtils.getUserMappingsDirectory(this), keyName + ".rmxlmap").getPath();
                midi.loadMappingFor(device, keyName, new MidiMappingConfiguration(mappingPath, device.getDeviceIdentifier(), true), true);
            }
            RLEngine.instance.startDeviceMappingForLearning(device.getDeviceIdentifier());
        }
        refresh();
    }

    private void startLearning(MidiLearnable learnable) {
        // Taps do nothing until a device is mapped.
        if (device == null) return;
        learningId = learnable.identifier;
        RLEngine.instance.startLearning(learningId);
        refresh();
    }

    /** Called by the engine once a message is learned (or taken from a control). */
    @SuppressWarnings("unused")
    private void onMidiMappingChanged(int deviceId) {
        // Learning stops after the first message, so each tap learns one control.
        if (learningId != null) {
            RLEngine.instance.stopLearning();
            learningId = null;
        }
        refresh();
    }

    /** The learnables of every family and section, each with what it has learned. */
    private void refresh() {
        // The rows are rebuilt from the engine every time, so learned messages shown are the
        // engine's own. Section S, name N and learned message M give the row "S N : M", or "S N"
        // when nothing is learned.
        learnables.clear();
        adapter.clear();
        RLEngine engine = RLEngine.instance;
        if (device != null && engine != null) {
            for (String family : engine.getMidiLearningFamilies()) {
                for (String section : engine.getMidiLearningSectionsFor(family)) {
                    for (MidiLearnable learnable : engine.getMidiLearningLearnablesIn(section, family)) {
                        learnables.add(learnable);
                        adapter.add(section + " " + learnable.name
                                + (TextUtils.isEmpty(learnable.learnedMessage) ? "" : " : " + learnable.learnedMessage));
                    }
                }
            }
        }
        // Status order: no device first, then the control being learned, otherwise the device's
        // name.
        if (device == null) {
            statusView.setText(R.string.no_midi_device);
        } else if (learningId != null) {
            statusView.setText(getString(R.string.midi_waiting_for, learningId));
        } else {
            statusView.setText(device.getDeviceName());
        }
    }

    /** Stops learning and writes the device's mapping file. */
    private void finishMapping() {
        // Nothing to write without a device or an engine.
        if (device == null || RLEngine.instance == null) return;
        if (learningId != null) {
            RLEngine.instance.stopLearning();
            learningId = null;
        }
        RLEngine.instance.finishDeviceMappingForLearning();
    }

    @Override
    protected void onDestroy() {
        // The mapping is written before the engine stops calling this activity back.
        finishMapping();
        if (RLEngine.instance != null) {
            RLEngine.instance.unRegisterListener(RLEngine.ListenableParam.MIDI_MAPPING_CHANGED, this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
