/*
 * Robolectric tests of the utility rules that pack import and export, sequence copies and the
 * store catalogue depend on. The tests share one application context and each works on its own
 * temporary files. The store test is the only one with cross-test state. It writes the server URL
 * into the default preferences, clears the process-wide StoreJSON instance by reflection and
 * creates it again, so the new URL is picked up. Then it polls the main looper until the
 * asynchronous catalogue request delivers its JSON.
 */
package com.evlevan.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.evlevan.common.nativeInterface.RLEngine;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The rules the pack import/export, the sequence copies and the store catalogue rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Pack/sample export writes StandardKeys names, import reads them back; the preview player
     *  gets root note and scale from the same key id. */
    @Test
    public void keyIdsRoundTripAndSplitIntoRootAndScale() {
        int am = KeyUtils.StandardKeys.indexOf("Am");
        assertEquals("Am", KeyUtils.getStandardKeyFromIndex(am));
        // Root notes count semitones from C, so A is 9 and F# below is 6.
        assertEquals(9, KeyboardUtils.convertSampleKeyToRootNote(am));
        assertEquals(KeyboardUtils.SCALE_MINOR, KeyboardUtils.convertSampleKeyToScale(am));
        int fSharp = KeyUtils.StandardKeys.indexOf("F#");
        assertEquals(6, KeyboardUtils.convertSampleKeyToRootNote(fSharp));
        assertEquals(KeyboardUtils.SCALE_MAJOR, KeyboardUtils.convertSampleKeyToScale(fSharp));
        // -1 is "no key" in the database.
        assertEquals(KeyUtils.NO_KEY, KeyUtils.getStandardKeyFromIndex(-1));
        // A missing key stays -1 as a root note, matching the database value.
        assertEquals(-1, KeyboardUtils.convertSampleKeyToRootNote(-1));
    }

    /** Session/track "effect_name" export and import, and the FX selector's index order. */
    @Test
    public void fxNamesAndIndexesRoundTrip() {
        // Every Fx_Type must survive both round trips, so a new type needs entries in both the
        // name mapping and the index mapping.
        for (RLEngine.Fx_Type fx : RLEngine.Fx_Type.values()) {
            assertEquals(fx, FXUtils.getFxTypeFromStringName(FXUtils.getStringNameFromFxType(fx)));
            assertEquals(fx, FXUtils.getTypeFromFxIndex(FXUtils.getFxIndexFromFxType(fx)));
        }
        // Selector index 0 is the empty slot, and unknown names fall back to the same NONE.
        assertEquals(RLEngine.Fx_Type.NONE, FXUtils.getTypeFromFxIndex(0));
        assertEquals(RLEngine.Fx_Type.NONE, FXUtils.getFxTypeFromStringName("unknown fx"));
    }

    /** A sequence copied into a folder that already holds that name gets " (1)" (RLUtils.duplicateSequence). */
    @Test
    public void duplicatedSequenceGetsAFreeName() throws Exception {
        File srcDir = Files.createTempDirectory("src").toFile();
        File destDir = Files.createTempDirectory("dest").toFile();
        File source = new File(srcDir, "Beat.drum");
        Files.write(source.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        // The destination already holds a file with the source's name but other content, forcing a
        // new name.
        Files.write(new File(destDir, "Beat.drum").toPath(), "old".getBytes(StandardCharsets.UTF_8));

        String copyPath = RLUtils.duplicateSequence(context, source.getPath(), false, -1, destDir.getPath());

        // The counter goes between the base name and the extension, so "Beat.drum" becomes "Beat
        // (1).drum".
        assertEquals(new File(destDir, "Beat (1).drum").getPath(), copyPath);
        // The copy holds the source's bytes, and the old file in the destination is left alone.
        assertEquals("notes", new String(Files.readAllBytes(new File(copyPath).toPath()), StandardCharsets.UTF_8));
        // With "Beat.drum" and "Beat (1).drum" both taken, the next free name is "Beat (2).drum".
        assertEquals("Beat (2).drum", FileUtils.generateNonExistentFilename(destDir, "Beat", ".drum", 999));
    }

    /** Pack export zips several files through one ZipOutputStream, so copyFile must leave it open;
     *  pack import reads the JSON files back and the temporary folder is removed. */
    @Test
    public void exportZipsFilesAndImportReadsJson() throws Exception {
        File packDir = Files.createTempDirectory("pack").toFile();
        File json = new File(packDir, "pack.json");
        Files.write(json.toPath(), "{\"key\":\"Am\",\"bpm\":120}".getBytes(StandardCharsets.UTF_8));
        File sample = new File(new File(packDir, "samples"), "kick.wav");
        assertTrue(sample.getParentFile().mkdirs());
        Files.write(sample.toPath(), new byte[]{1, 2, 3});

        // The zip sits beside the pack folder, not inside it, so it does not end up in its own
        // entries and survives deleteDir below.
        File zip = new File(packDir.getParentFile(), packDir.getName() + ".zip");
        try (OutputStream out = new FileOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
            for (File f : new File[]{json, sample}) {
                // Stripping the folder path leaves names that start with a separator, such as
                // "/samples/kick.wav", which is the name looked up below.
                zipOut.putNextEntry(new ZipEntry(f.getPath().replace(packDir.getPath(), "")));
                // If copyFile closed zipOut, the second putNextEntry would fail and the archive
                // would hold only the first file.
                FileUtils.copyFile(Files.newInputStream(f.toPath()), zipOut);
            }
        }
        try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zip)) {
            assertEquals(2, zipFile.size());
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // The same copyFile also copies from an archive entry into memory, so it works with
            // any stream pair.
            FileUtils.copyFile(zipFile.getInputStream(zipFile.getEntry("/samples/kick.wav")), content);
            assertArrayEquals(new byte[]{1, 2, 3}, content.toByteArray());
        }

        JSONObject read = FileUtils.readJSONFile(json);
        assertEquals("Am", read.getString("key"));
        // A missing asset gives null from the JSON read rather than throwing, so callers check for
        // null.
        assertEquals(null, FileUtils.readJSONFileFromStream(FileUtilsExt.INSTANCE.openAssetInputStream(context, "missing.json")));

        // deleteDir removes the nested samples folder as well and reports success with true.
        assertTrue(FileUtils.deleteDir(packDir));
        assertTrue(!packDir.exists());
    }

    /** The store catalogue is fetched from the resource server set in the preferences. */
    @Test
    public void storeCatalogueComesFromTheConfiguredServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = "{\"inapp\":[{\"inapplink\":\"com.example.pack\",\"type\":\"pack\"}]}".getBytes(StandardCharsets.UTF_8);
        // The handler path is the base URL's "/store/" plus the catalogue file name that
        // requestJSONStore fetches.
        server.createContext("/store/inapplistdef.json", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/store/";
            // commit writes synchronously, so the URL is stored before the new StoreJSON instance
            // reads it.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(StoreJSON.RESOURCE_SERVER_BASE_URL_KEY, baseUrl).commit();
            // the process-wide instance may still hold an earlier test's application
            java.lang.reflect.Field instance = StoreJSON.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // createInstance builds a new instance only because the field was cleared just above.
            StoreJSON.createInstance(context);
            assertEquals(baseUrl, StoreJSON.getResourceServerBaseUrl());

            AtomicReference<JSONObject> received = new AtomicReference<>();
            // The callback's result is unused, so returning null satisfies its return type.
            StoreJSON.getInstance().requestJSONStore(json -> {
                received.set(json);
                return null;
            });
            // The reply is delivered through the main looper, so each pass idles it to run posted
            // work, then sleeps to let the request progress. The 10-second deadline keeps a dead
            // server from hanging the test.
            long deadline = System.currentTimeMillis() + 10000;
            while (received.get() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(received.get());
            assertEquals("com.example.pack", received.get().getJSONArray("inapp").getJSONObject(0).getString("inapplink"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** The sequencer's pad lanes and the grid coordinates map back and forth. */
    @Test
    public void padLanesMapToGridCoordinates() {
        // 8 × 6 gives 48 lanes, and each is checked both ways.
        int padCount = 8 * 6;
        for (int lane = 0; lane < padCount; lane++) {
            int[] coords = TimelineUtils.getPlayerCoordsFromPadRuleIndex(lane, padCount);
            assertTrue(TimelineUtils.isPadRuleInRange(coords[0], coords[1], padCount));
            // Lane to coordinates and back must return the same lane, for example lane 0 through
            // its coordinate pair back to 0.
            assertEquals(lane, TimelineUtils.getPadRulePositionToPlayerCoordsTable(coords[0], coords[1], padCount));
        }
        // (0, 6) lies outside the range for 48 pads, so it is rejected.
        assertTrue(!TimelineUtils.isPadRuleInRange(0, 6, padCount));
    }
}
