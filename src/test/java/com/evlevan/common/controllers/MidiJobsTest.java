/*
 * Drives MIDI through MidiController from RLEngineService under Robolectric. Setup creates the
 * service, which sets PackController.instance and MidiController.instance. Each test connects
 * devices through StandInMidiDevice, idles the main looper so the controller's device list
 * updates, and reads that list from getMidiDevices(). The first test shows that learning depends
 * on the MIDI control purchase: before onPurchasesUpdated reports it, a learn records nothing and
 * the note leaves the pad off, and afterwards the same steps map the note and start the loop. The
 * learn helper repeats the learning screen's call order on RLEngine.instance, and connectedDevice
 * finds DEVICE_ID in the controller's list.
 */
package com.evlevan.common.controllers;

import static com.evlevan.common.controllers.TestProjects.awaitTrue;
import static com.evlevan.common.controllers.TestProjects.loadProject;
import static com.evlevan.common.controllers.TestProjects.newProject;
import static com.evlevan.common.controllers.TestProjects.newUserSample;
import static com.evlevan.common.controllers.TestProjects.putSampleOnPad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.evlevan.common.billing.BillingResponseCode;
import com.evlevan.common.billing.PurchaseDetail;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.nativeInterface.StandInMidiDevice;
import com.evlevan.common.objects.MidiDeviceInfo;
import com.evlevan.common.objects.MidiLearnable;
import com.evlevan.common.objects.MidiMappingConfiguration;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.billing.BillingConstants;
import com.evlevan.remixlive.billing.RemixliveBillingController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * The MIDI job: a device appears, learning maps a control, the mapped message reaches its pad, with
 * MidiController as RLEngineService creates it and a stand-in MIDI device on the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class MidiJobsTest {

    /**
     * Both the device name and its key name must equal this, because it is the only connected
     * device with this name; the second test shows that a second device with the same name gets a
     * numbered key.
     */
    private static final String DEVICE_NAME = "Stand-in Pads";
    /**
     * The identifier used to connect, send, disconnect and start learning, and the one
     * connectedDevice matches against getDeviceIdentifier().
     */
    private static final String DEVICE_ID = "5";
    /**
     * Standard MIDI status bytes for note-on and note-off on channel 1; each send passes status,
     * note number and velocity, and note-offs go with velocity 0.
     */
    private static final int NOTE_ON = 0x90, NOTE_OFF = 0x80;

    private Context context;
    private ContentResolver resolver;
    private PackController packController;

    @Before
    public void startService() {
        // Paused, the choreographer does not run frames by itself, so frame work happens only as
        // the test moves the looper.
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        // The provider is registered before the service and the project helpers touch the database
        // through the resolver.
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        resolver = context.getContentResolver();
        // Creating the service is what fills the static instances read on the next lines; the
        // assertion fails at once if MidiController.instance was not set.
        Robolectric.buildService(RLEngineService.class).create();
        packController = PackController.instance;
        assertNotNull(MidiController.instance);
    }

    @After
    public void stopControllers() throws InterruptedException {
        // This also runs when the test already unplugged the device, and in the second test, which
        // never connects DEVICE_ID, so the call has to accept an identifier that is not connected.
        StandInMidiDevice.disconnect(DEVICE_ID);
        TestProjects.stopControllers();
    }

    @Test
    public void learnedControlPlaysItsPadOnceMidiControlIsBought() throws IOException {
        long projectId = newProject(context, "Midi");
        // The same type and the same 2 and 1 are passed to playerIndex and padIndexInGrid below,
        // so the sample, the player and the learnable all refer to one pad.
        putSampleOnPad(resolver, projectId, PackController.GRID_LOOP_TYPE, 2, 1, newUserSample(context, "Loop"));
        loadProject(packController, projectId);
        int player = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 2, 1);
        // PLAYER_OFF means the sample is loaded and idle, so a later PLAYER_ON can only come from
        // the MIDI note.
        awaitTrue(() -> RLEngine.instance.players.getPlayerState(player) == RLPlayer.PLAYER_OFF);
        PadController pad = packController.getPadControllerForPlayerIndex(player);
        MidiController midi = MidiController.instance;

        // The device is plugged in: MidiController lists it.
        StandInMidiDevice.connect(DEVICE_NAME, DEVICE_ID);
        // Idling the main looper delivers the connection to MidiController before its list is
        // read; without it connectedDevice returns null.
        shadowOf(Looper.getMainLooper()).idle();
        MidiDeviceInfo device = connectedDevice(midi);
        assertNotNull(device);
        assertEquals(DEVICE_NAME, device.getDeviceName());
        assertEquals(DEVICE_NAME, midi.deviceKeyNameFor(device));

        // The pad's learnable, as the learning screen lists them.
        RLEngine engine = RLEngine.instance;
        // The learnable is found by index: the first family, then the section at index
        // GRID_LOOP_TYPE, then the entry at padIndexInGrid(2, 1). The test therefore relies on the
        // learning lists being ordered by grid type and by pad index.
        String family = engine.getMidiLearningFamilies()[0];
        String loops = engine.getMidiLearningSectionsFor(family)[PackController.GRID_LOOP_TYPE];
        MidiLearnable padLearnable = engine.getMidiLearningLearnablesIn(loops, family)[RLPlayer.padIndexInGrid(2, 1)];

        // MIDI control not bought: the user mapping chosen for the device does not reach the
        // engine, so nothing is learned and the note does not play the pad.
        File mappingFile = new File(RLUtils.getUserMappingsDirectory(context), "Pads.rmxlmap");
        // The user mapping chosen here is expected to exist only after the purchased learn below;
        // before the purchase the learn must change nothing.
        midi.loadMappingFor(device, midi.deviceKeyNameFor(device),
                new MidiMappingConfiguration(mappingFile.getPath(), DEVICE_ID, true), true);
        learn(padLearnable.identifier, 36);
        // Retrieving also resets the list, so zero here means this learn recorded nothing, and the
        // list is empty for the next check.
        assertEquals(0, engine.retrieveAndResetRecentlyModifiedLearnables().length);
        StandInMidiDevice.send(DEVICE_ID, NOTE_ON, 36, 100);
        assertFalse(pad.padPlayingOrWaiting());

        // Bought: the device's mapping is loaded, learning maps the note to the pad.
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.Companion.getOK(),
                Collections.singletonList(new PurchaseDetail(BillingConstants.SKU_MIDI_CONTROL, 1L,
                        Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")));
        // The purchase reported through onPurchasesUpdated takes effect at once: no looper idle is
        // needed before authorization reads true.
        assertTrue(midi.getMidiDevicesAuthorized());
        learn(padLearnable.identifier, 36);
        // Exactly one entry, the pad's learnable, comes from the learn just done, because the
        // earlier retrieve emptied the list.
        MidiLearnable[] learned = engine.retrieveAndResetRecentlyModifiedLearnables();
        assertEquals(1, learned.length);
        assertEquals(padLearnable.identifier, learned[0].identifier);
        assertFalse(learned[0].learnedMessage.isEmpty());
        assertTrue(mappingFile.exists());

        // The mapped note plays the pad; the loop carries on after the note-off.
        StandInMidiDevice.send(DEVICE_ID, NOTE_ON, 36, 100);
        // The note is handled without a looper idle: the pad and its player are on as soon as send
        // returns.
        assertTrue(pad.padPlayingOrWaiting());
        assertEquals(RLPlayer.PLAYER_ON, engine.players.getPlayerState(player));
        StandInMidiDevice.send(DEVICE_ID, NOTE_OFF, 36, 0);
        // After the note-off the pad is still playing, so the mapped note starts the loop and does
        // not gate it.
        assertTrue(pad.padPlayingOrWaiting());

        // Unplugged: MidiController forgets it.
        StandInMidiDevice.disconnect(DEVICE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        // connectedDevice returns null once the idle has delivered the disconnection.
        assertNull(connectedDevice(midi));
    }

    @Test
    public void aSecondIdenticalDeviceGetsItsOwnNumberedKeyName() throws IOException {
        // A supported device's built-in mapping, as copied from the assets.
        File builtIn = new File(RLUtils.getBuiltInMappingsDirectory(context), "MPKmini3.rmxlmap");
        try (java.io.FileWriter out = new java.io.FileWriter(builtIn)) {
            out.write("RLMAP-STANDIN 1\n");
        }
        MidiController midi = MidiController.instance;
        // try/finally makes sure both identifiers are unplugged even if an assertion fails, since
        // @After disconnects only DEVICE_ID.
        try {
            StandInMidiDevice.connect("MPKmini3", "7");
            StandInMidiDevice.connect("MPKmini3", "8");
            shadowOf(Looper.getMainLooper()).idle();

            MidiDeviceInfo first = null, second = null;
            // The two entries share a name, so each is picked by identifier; the order of the list
            // does not matter.
            for (MidiDeviceInfo info : midi.getMidiDevices().getValue()) {
                if (info.getDeviceIdentifier().equals("7")) first = info;
                if (info.getDeviceIdentifier().equals("8")) second = info;
            }
            assertEquals("MPKmini3", midi.deviceKeyNameFor(first));
            // The device connected second gets " (2)" after the shared name; the first keeps the
            // plain name.
            assertEquals("MPKmini3 (2)", midi.deviceKeyNameFor(second));
        } finally {
            StandInMidiDevice.disconnect("7");
            StandInMidiDevice.disconnect("8");
        }
    }

    /** What the learning screen does: map the device, learn one control, save the mapping. */
    private static void learn(String learnableId, int note) {
        RLEngine engine = RLEngine.instance;
        // This is the learning screen's order: start the device mapping, start learning one
        // learnable, play the control, stop learning, then finish the mapping. Both note-on and
        // note-off are sent while learning is active.
        engine.startDeviceMappingForLearning(DEVICE_ID);
        engine.startLearning(learnableId);
        StandInMidiDevice.send(DEVICE_ID, NOTE_ON, note, 100);
        StandInMidiDevice.send(DEVICE_ID, NOTE_OFF, note, 0);
        engine.stopLearning();
        engine.finishDeviceMappingForLearning();
    }

    /**
     * Returns null when DEVICE_ID is not in the list, which is how the unplug check works.
     */
    private static MidiDeviceInfo connectedDevice(MidiController midi) {
        for (MidiDeviceInfo info : midi.getMidiDevices().getValue()) {
            if (info.getDeviceIdentifier().equals(DEVICE_ID)) return info;
        }
        return null;
    }
}
