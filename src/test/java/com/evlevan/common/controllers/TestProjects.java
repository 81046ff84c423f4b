package com.evlevan.common.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.evlevan.common.database.RemixLiveDatabaseHelper.Grids;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Pads;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Sessions;
import com.evlevan.common.nativeInterface.RLEngine;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The project helpers of the controllers' job tests: projects, user samples and pads made through the
 * content provider, a project loaded by PackController, and waiting on the controllers' background work.
 */
public final class TestProjects {

    /**
     * A test's end: pad loads still queued finish first (on the pad loader thread, then their engine
     * calls), then what the service's end does, without killing the process.
     */
    public static void stopControllers() throws InterruptedException {
        Looper padLoader = ReflectionHelpers.getStaticField(GridController.class, "sLoadLooper");
        if (padLoader != null) shadowOf(padLoader).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        if (PackController.instance != null) PackController.destroyInstance();
        if (MidiController.instance != null) MidiController.destroyInstance();
        if (RLEngine.instance != null) RLEngine.deleteInstance();
    }


    private TestProjects() {
    }

    /** A new empty project (pack) made by the provider, as "new project" does. */
    public static long newProject(Context context, String name) {
        Bundle extras = new Bundle();
        extras.putInt("numCols", context.getResources().getInteger(com.evlevan.common.R.integer.numCols));
        extras.putInt("numRows", context.getResources().getInteger(com.evlevan.common.R.integer.numRows));
        extras.putString("name", name);
        Bundle result = context.getContentResolver().call(Packs.CONTENT_URI, "add_new_pack", null, extras);
        assertNotNull(result);
        return result.getLong("pack_id");
    }

    /** A user sample: one second of a 16-bit mono WAV file, in the samples table. */
    public static long newUserSample(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name.replace(' ', '_') + ".wav");
        writeWav(file, 44100);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("filePath", file.getPath());
        values.put("bpm", 120f);
        values.put("beats_float", 2f);
        values.put("typeId", 0);
        values.put("isUser", true);
        values.put("mediaTypeId", Samples.MediaType.Audio.ordinal());
        Uri uri = context.getContentResolver().insert(Samples.CONTENT_URI, values);
        assertNotNull(uri);
        return ContentUris.parseId(uri);
    }

    /** Puts the sample on the pad at col, row of the project's grid of that type. */
    public static void putSampleOnPad(ContentResolver resolver, long projectId, int gridType, int col, int row, long sampleId) {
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
        int updated = resolver.update(Pads.padsFromGridUri(gridId), values, "columnNo = ? AND rowNo = ?",
                new String[]{String.valueOf(col), String.valueOf(row)});
        assertEquals(1, updated);
    }

    /** Loads the project through PackController and waits until it says the load succeeded. */
    public static void loadProject(PackController packController, long projectId) {
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        packController.loadPack(projectId, false, loaded::set);
        awaitTrue(() -> loaded.get() != null);
        assertEquals(Boolean.TRUE, loaded.get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the controllers' background work goes on, until the condition holds. */
    public static void awaitTrue(BooleanSupplier condition) {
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

    public static void writeWav(File file, int frames) throws IOException {
        int dataBytes = frames * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(44100).putInt(44100 * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataBytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataBytes]);
        }
    }
}
