package com.evlevan.common.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.evlevan.common.billing.BillingResponseCode;
import com.evlevan.common.billing.PurchaseDetail;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Grids;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Pads;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Sessions;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The MIDI job: a device appears, learning maps a control, the mapped message reaches its pad, with
 * MidiController as RLEngineService creates it and a stand-in MIDI device on the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class MidiJobsTest {

    private static final String DEVICE_NAME = "Stand-in Pads";
    private static final String DEVICE_ID = "5";
    private static final int NOTE_ON = 0x90, NOTE_OFF = 0x80;

    private Context context;
    private ContentResolver resolver;
    private PackController packController;

    @Before
    public void startService() {
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        resolver = context.getContentResolver();
        Robolectric.buildService(RLEngineService.class).create();
        packController = PackController.instance;
        assertNotNull(MidiController.instance);
    }

    @After
    public void stopControllers() throws InterruptedException {
        StandInMidiDevice.disconnect(DEVICE_ID);
        Looper padLoader = ReflectionHelpers.getStaticField(GridController.class, "sLoadLooper");
        if (padLoader != null) shadowOf(padLoader).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        if (PackController.instance != null) PackController.destroyInstance();
        if (MidiController.instance != null) MidiController.destroyInstance();
        if (RLEngine.instance != null) RLEngine.deleteInstance();
    }

    @Test
    public void learnedControlPlaysItsPadOnceMidiControlIsBought() throws IOException {
        long projectId = newProject("Midi");
        putSampleOnPad(projectId, PackController.GRID_LOOP_TYPE, 2, 1, newUserSample("Loop"));
        loadProject(projectId);
        int player = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 2, 1);
        awaitTrue(() -> RLEngine.instance.players.getPlayerState(player) == RLPlayer.PLAYER_OFF);
        PadController pad = packController.getPadControllerForPlayerIndex(player);
        MidiController midi = MidiController.instance;

        // The device is plugged in: MidiController lists it.
        StandInMidiDevice.connect(DEVICE_NAME, DEVICE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        MidiDeviceInfo device = connectedDevice(midi);
        assertNotNull(device);
        assertEquals(DEVICE_NAME, device.getDeviceName());
        assertEquals(DEVICE_NAME, midi.deviceKeyNameFor(device));

        // The pad's learnable, as the learning screen lists them.
        RLEngine engine = RLEngine.instance;
        String family = engine.getMidiLearningFamilies()[0];
        String loops = engine.getMidiLearningSectionsFor(family)[PackController.GRID_LOOP_TYPE];
        MidiLearnable padLearnable = engine.getMidiLearningLearnablesIn(loops, family)[RLPlayer.padIndexInGrid(2, 1)];

        // MIDI control not bought: the user mapping chosen for the device does not reach the
        // engine, so nothing is learned and the note does not play the pad.
        File mappingFile = new File(RLUtils.getUserMappingsDirectory(context), "Pads.rmxlmap");
        midi.loadMappingFor(device, midi.deviceKeyNameFor(device),
                new MidiMappingConfiguration(mappingFile.getPath(), DEVICE_ID, true), true);
        learn(padLearnable.identifier, 36);
        assertEquals(0, engine.retrieveAndResetRecentlyModifiedLearnables().length);
        StandInMidiDevice.send(DEVICE_ID, NOTE_ON, 36, 100);
        assertFalse(pad.padPlayingOrWaiting());

        // Bought: the device's mapping is loaded, learning maps the note to the pad.
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.Companion.getOK(),
                Collections.singletonList(new PurchaseDetail(BillingConstants.SKU_MIDI_CONTROL, 1L,
                        Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")));
        assertTrue(midi.getMidiDevicesAuthorized());
        learn(padLearnable.identifier, 36);
        MidiLearnable[] learned = engine.retrieveAndResetRecentlyModifiedLearnables();
        assertEquals(1, learned.length);
        assertEquals(padLearnable.identifier, learned[0].identifier);
        assertFalse(learned[0].learnedMessage.isEmpty());
        assertTrue(mappingFile.exists());

        // The mapped note plays the pad; the loop carries on after the note-off.
        StandInMidiDevice.send(DEVICE_ID, NOTE_ON, 36, 100);
        assertTrue(pad.padPlayingOrWaiting());
        assertEquals(RLPlayer.PLAYER_ON, engine.players.getPlayerState(player));
        StandInMidiDevice.send(DEVICE_ID, NOTE_OFF, 36, 0);
        assertTrue(pad.padPlayingOrWaiting());

        // Unplugged: MidiController forgets it.
        StandInMidiDevice.disconnect(DEVICE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(connectedDevice(midi));
    }

    /** What the learning screen does: map the device, learn one control, save the mapping. */
    private static void learn(String learnableId, int note) {
        RLEngine engine = RLEngine.instance;
        engine.startDeviceMappingForLearning(DEVICE_ID);
        engine.startLearning(learnableId);
        StandInMidiDevice.send(DEVICE_ID, NOTE_ON, note, 100);
        StandInMidiDevice.send(DEVICE_ID, NOTE_OFF, note, 0);
        engine.stopLearning();
        engine.finishDeviceMappingForLearning();
    }

    private static MidiDeviceInfo connectedDevice(MidiController midi) {
        for (MidiDeviceInfo info : midi.getMidiDevices().getValue()) {
            if (info.getDeviceIdentifier().equals(DEVICE_ID)) return info;
        }
        return null;
    }

    // ---- project helpers (as in ControllersJobsTest) ----

    private long newProject(String name) {
        Bundle extras = new Bundle();
        extras.putInt("numCols", context.getResources().getInteger(com.evlevan.common.R.integer.numCols));
        extras.putInt("numRows", context.getResources().getInteger(com.evlevan.common.R.integer.numRows));
        extras.putString("name", name);
        Bundle result = resolver.call(Packs.CONTENT_URI, "add_new_pack", null, extras);
        assertNotNull(result);
        return result.getLong("pack_id");
    }

    private long newUserSample(String name) throws IOException {
        File file = new File(context.getFilesDir(), name + ".wav");
        int dataBytes = 44100 * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(44100).putInt(44100 * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataBytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataBytes]);
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("filePath", file.getPath());
        values.put("bpm", 120f);
        values.put("beats_float", 2f);
        values.put("typeId", 0);
        values.put("isUser", true);
        values.put("mediaTypeId", Samples.MediaType.Audio.ordinal());
        Uri uri = resolver.insert(Samples.CONTENT_URI, values);
        assertNotNull(uri);
        return ContentUris.parseId(uri);
    }

    private void putSampleOnPad(long projectId, int gridType, int col, int row, long sampleId) {
        long sessionId;
        try (Cursor session = resolver.query(Sessions.sessionsByPack(projectId), new String[]{"_id"}, null, null, null)) {
            assertTrue(session.moveToFirst());
            sessionId = session.getLong(0);
        }
        long gridId = -1;
        try (Cursor grids = resolver.query(Grids.gridsFromSessionUri(sessionId), new String[]{"_id", "gridType"}, null, null, null)) {
            while (grids.moveToNext()) {
                if (grids.getInt(1) == gridType) gridId = grids.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("sampleTrackId", sampleId);
        assertEquals(1, resolver.update(Pads.padsFromGridUri(gridId), values, "columnNo = ? AND rowNo = ?",
                new String[]{String.valueOf(col), String.valueOf(row)}));
    }

    private void loadProject(long projectId) {
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        packController.loadPack(projectId, false, loaded::set);
        awaitTrue(() -> loaded.get() != null);
        assertEquals(Boolean.TRUE, loaded.get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitTrue(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
