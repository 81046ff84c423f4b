/*
 * Runs the library's data jobs against RLContentProvider, which Robolectric registers: creating,
 * importing, duplicating, resetting, exporting and deleting packs, a simulated store download,
 * sample import, user collections and live sets. Each test builds its own input: a
 * password-protected pack archive written with zip4j, WAV files of silence, or rows inserted
 * through the resolver. It then checks the results by querying the provider. PacksManager tasks
 * report back through listeners or LiveData, so the await helpers idle the main looper until a
 * value arrives or 30 seconds pass. When the engine is running, the helper only sleeps instead.
 * setUp registers the provider and starts a StoreServer; tearDown stops the server and clears the
 * PacksManager singleton.
 */
package com.evlevan.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.evlevan.common.R;
import com.evlevan.common.billing.PricingType;
import com.evlevan.common.controllers.AbstractResourcesDownloadManager;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Grids;
import com.evlevan.common.database.RemixLiveDatabaseHelper.LiveSet;
import com.evlevan.common.database.RemixLiveDatabaseHelper.LiveSetEntry;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Pads;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Sessions;
import com.evlevan.common.database.RemixLiveDatabaseHelper.UserCollection;
import com.evlevan.common.database.RemixLiveDatabaseHelper.UserCollectionSamples;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.objects.ImportMediaDesc;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.objects.PackWrapperInfo;
import com.evlevan.common.utils.StorageUtils;
import com.evlevan.remixlive.store.StoreServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The library jobs, run the way the program runs them: PacksManager tasks and ContentResolver
 * calls on the RLContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class PacksDatabaseTest {

    /** Pack archives are protected with this password (PacksManager.unzip). */
    private static final String PACK_PASSWORD = "1HnFpLpMIX";

    private Context context;
    private ContentResolver resolver;
    private StoreServer store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registered before any resolver call, so that URIs under RLContentProvider.AUTHORITY
        // reach this provider.
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        resolver = context.getContentResolver();
        // PacksManager asks for the store catalogue: the stand-in server on this machine, with none
        store = new StoreServer(context, null);
    }

    @After
    public void tearDown() {
        store.stop();
        // PacksManager is a process singleton: drop it so the next test starts with a fresh one.
        Object manager = ReflectionHelpers.getStaticField(PacksManager.class, "instance");
        if (manager != null) {
            // The manager's import thread is stopped first; quitSafely still runs messages that
            // are already due before the looper ends.
            HandlerThread thread = ReflectionHelpers.getField(manager, "asyncImportThread");
            thread.quitSafely();
            // The field is private and static, so it is cleared by reflection; the next test's
            // getInstance call then finds no previous manager.
            ReflectionHelpers.setStaticField(PacksManager.class, "instance", null);
        }
    }

    @Test
    public void createProject() {
        // launchAddNewPack reports the new id through a callback, and this reference holds the id
        // until await sees a non-null value.
        AtomicReference<Long> createdId = new AtomicReference<>();
        PacksManager.getInstance(context).launchAddNewPack(createdId::set);
        long projectId = await(createdId);
        assertTrue(projectId > 0);

        try (Cursor pack = resolver.query(ContentUris.withAppendedId(Packs.CONTENT_URI, projectId), null, null, null, null)) {
            assertTrue(pack.moveToFirst());
            // The first new project takes the plain new_pack string as its display name and is
            // marked as a user pack (isUser 1).
            assertEquals(context.getString(R.string.new_pack), pack.getString(pack.getColumnIndexOrThrow("displayName")));
            assertEquals(1, pack.getInt(pack.getColumnIndexOrThrow("isUser")));
        }
        long sessionId = singleSession(projectId);
        try (Cursor grids = resolver.query(Grids.gridsFromSessionUri(sessionId), new String[]{"_id"}, null, null, null)) {
            // A new project's single session must have three grids, each with 8 × 6 = 48 pads.
            assertEquals(3, grids.getCount());
            while (grids.moveToNext()) {
                try (Cursor pads = resolver.query(Pads.padsFromGridUri(grids.getLong(0)), null, null, null, null)) {
                    assertEquals(8 * 6, pads.getCount());
                }
            }
        }

        // a second project gets a numbered name
        createdId.set(null);
        PacksManager.getInstance(context).launchAddNewPack(createdId::set);
        long secondId = await(createdId);
        // The second project's name is the first one's name with " 1" appended.
        assertEquals(context.getString(R.string.new_pack) + " 1", packName(secondId));
    }

    @Test
    public void importPackZip() throws Exception {
        File zip = writePackZip();
        assertEquals(Boolean.TRUE, importZip(zip));
        // Besides reporting success, the import must delete the archive it read.
        assertFalse("the archive is removed once imported", zip.exists());

        // the pack itself (a template) and the user's project made from it
        try (Cursor template = resolver.query(Packs.CONTENT_URI, null, "productId = ? AND isUser = ?",
                new String[]{"com.example.testpack", "0"}, null)) {
            // Exactly one template row (isUser 0) is expected for the product id taken from the
            // pack file.
            assertEquals(1, template.getCount());
            template.moveToFirst();
            assertEquals("Test Pack", template.getString(template.getColumnIndexOrThrow("displayName")));
            // The reset file must exist on disk, inside a folder named after the pack's display
            // name.
            String resetFile = template.getString(template.getColumnIndexOrThrow("resetFile"));
            assertTrue(resetFile, new File(resetFile).isFile());
            assertEquals("Test Pack", new File(resetFile).getParentFile().getName());
        }
        // The import also creates a user project (isUser 1) with the pack's name; userProjectId
        // returns -1 when there is none.
        long projectId = userProjectId("Test Pack");
        assertTrue(projectId > 0);
        // The pack file's author must end up in the Authors table.
        try (Cursor author = resolver.query(RemixLiveDatabaseHelper.Authors.CONTENT_URI, new String[]{"name"}, null, null, null)) {
            assertTrue(author.moveToFirst());
            assertEquals("Tester", author.getString(0));
        }
    }

    @Test
    public void listPadsAndSamplesOfImportedPack() throws Exception {
        assertEquals(Boolean.TRUE, importZip(writePackZip()));
        long projectId = userProjectId("Test Pack");

        long sampleId;
        // The archive lists one sample, kick.wav, so exactly one row is expected, carrying the 120
        // bpm from its description file.
        try (Cursor samples = resolver.query(Packs.getSamplesByProjectUri(projectId),
                new String[]{"sampleTracks._id", "sampleTracks.name", "sampleTracks.filePath", "sampleTracks.bpm"}, null, null, null)) {
            assertEquals(1, samples.getCount());
            samples.moveToFirst();
            sampleId = samples.getLong(0);
            assertEquals("Kick", samples.getString(1));
            assertTrue(new File(samples.getString(2)).isFile());
            assertEquals(120.0, samples.getDouble(3), 0.001);
        }

        long sessionId = singleSession(projectId);
        long loopGridId;
        // gridType 0 is the type of the single grid that the archive's session describes.
        try (Cursor grids = resolver.query(Grids.gridsFromSessionUri(sessionId), new String[]{"_id", "gridType"}, "gridType = ?", new String[]{"0"}, null)) {
            assertTrue(grids.moveToFirst());
            loopGridId = grids.getLong(0);
        }
        // Sorted by columnNo, so the first row is column 0, the pad that names kick.wav.
        try (Cursor pads = resolver.query(Pads.padsFromGridUri(loopGridId), new String[]{"columnNo", "rowNo", "sampleTrackId", "gain"},
                null, null, "columnNo")) {
            assertEquals(2, pads.getCount());
            pads.moveToFirst();
            assertEquals(0, pads.getInt(0));
            assertEquals(sampleId, pads.getLong(2));
            // The 0.8 gain comes from pad() in writePackZip.
            assertEquals(0.8, pads.getDouble(3), 0.001);
        }
    }

    @Test
    public void duplicateResetAndDeletePack() throws Exception {
        assertEquals(Boolean.TRUE, importZip(writePackZip()));
        PacksManager packsManager = PacksManager.getInstance(context);
        long projectId = userProjectId("Test Pack");

        // duplicate
        long copyId = await(packsManager.launchDuplicatePack(projectId, "Test Pack", false));
        assertTrue(copyId > 0);
        // The copy of "Test Pack" is expected to be named "Test Pack 1".
        assertEquals("Test Pack 1", packName(copyId));
        long copySession = singleSession(copyId);
        // Counts the pads with a sample (sampleTrackId >= 0) across every grid of the copy's
        // session; the assertion expects only the kick pad.
        try (Cursor pads = resolver.query(Pads.CONTENT_URI, new String[]{"samplePads._id"},
                "sampleTrackId >= 0 AND sampleGridId IN (SELECT _id FROM sampleGrids WHERE SampleSessionId = ?)",
                new String[]{String.valueOf(copySession)}, null)) {
            assertEquals(1, pads.getCount());
        }

        // reset: the template's pads go back to what its pack file says
        long templateId;
        String resetFile;
        // At this point the template is the only row with isUser 0; its resetFile is passed to
        // reset_pack below.
        try (Cursor template = resolver.query(Packs.CONTENT_URI, new String[]{"_id", "resetFile"}, "isUser = ?", new String[]{"0"}, null)) {
            assertTrue(template.moveToFirst());
            templateId = template.getLong(0);
            resetFile = template.getString(1);
        }
        long templateSession = singleSession(templateId);
        // Selects the template's pad at column 0, row 0 of its gridType 0 grid, the kick pad
        // imported with gain 0.8.
        String padSelection = "columnNo = 0 AND rowNo = 0 AND sampleGridId IN (SELECT _id FROM sampleGrids WHERE SampleSessionId = ? AND gridType = 0)";
        String[] padArgs = {String.valueOf(templateSession)};
        ContentValues changed = new ContentValues();
        changed.put("gain", 0.1f);
        // Exactly one row must change, which proves the selection hits a single pad before the
        // reset runs.
        assertEquals(1, resolver.update(Pads.CONTENT_URI, changed, padSelection, padArgs));

        Bundle resetArgs = new Bundle();
        resetArgs.putLong("pack_id", templateId);
        resetArgs.putString("reset_file", resetFile);
        // reset_pack is a provider call that takes the pack id and the reset file path; the Bundle
        // it returns carries a success flag.
        Bundle reset = resolver.call(Packs.CONTENT_URI, "reset_pack", null, resetArgs);
        assertTrue(reset.getBoolean("success"));
        try (Cursor pad = resolver.query(Pads.CONTENT_URI, new String[]{"gain"}, padSelection, padArgs, null)) {
            assertTrue(pad.moveToFirst());
            // The gain goes from the 0.1 set above back to the 0.8 in the archive's pad
            // description.
            assertEquals(0.8, pad.getDouble(0), 0.001);
        }

        // delete the copy; its sessions go with it
        assertEquals(Boolean.TRUE, await(packsManager.removeProjectAsync(copyId)));
        try (Cursor gone = resolver.query(ContentUris.withAppendedId(Packs.CONTENT_URI, copyId), null, null, null, null)) {
            assertEquals(0, gone.getCount());
        }
        try (Cursor sessions = resolver.query(Sessions.sessionsByPack(copyId), null, null, null, null)) {
            assertEquals(0, sessions.getCount());
        }
        // Deleting the copy leaves the original user project in place.
        assertTrue(userProjectId("Test Pack") > 0);
    }

    @Test
    public void exportPack() throws Exception {
        assertEquals(Boolean.TRUE, importZip(writePackZip()));
        long projectId = userProjectId("Test Pack");

        // Only packId and name are set; the expected file name below is that name with the .rmxl
        // extension.
        PackWrapperInfo packInfo = new PackWrapperInfo();
        packInfo.packId = projectId;
        packInfo.name = "Test Pack";
        AtomicReference<Boolean> done = new AtomicReference<>();
        PacksManager.getInstance(context).launchExportPack(listener(done), packInfo, null);
        assertEquals(Boolean.TRUE, await(done));

        File exported = new File(StorageUtils.getPublicExportDir(context), "Test Pack.rmxl");
        assertTrue(exported.isFile());
        List<String> names = new ArrayList<>();
        // Entry names are collected into a list so that a failing assertion prints all of them.
        for (FileHeader header : new ZipFile(exported).getFileHeaders()) {
            names.add(header.getFileName());
        }
        // The export must have the same layout writePackZip builds: the pack file and session at
        // the root, the sample and its description under samples/.
        assertTrue(names.toString(), names.contains("Test Pack.json"));
        assertTrue(names.toString(), names.contains("Session8x6.json"));
        assertTrue(names.toString(), names.contains("samples/kick.wav"));
        assertTrue(names.toString(), names.contains("samples/kick.json"));
    }

    @Test
    public void downloadedPackIsImported() throws Exception {
        // downloadPack needs an activity and a view, so a bare Activity is built and set up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InAppDesc inAppDesc = new InAppDesc("com.example.testpack");
        inAppDesc.title = "Test Pack";
        inAppDesc.downloadURLOgg = "https://resources.example/packs/testpack.rmxl";
        // With a discount of 100, the test expects the template's isPremium to end up as
        // PricingType.FREE.
        inAppDesc.discount = 100;
        PacksManager packsManager = PacksManager.getInstance(context);

        List<Object[]> done = new ArrayList<>();
        // Records each finished download as id, sku and success; progress updates are ignored.
        packsManager.registerDownloadListener(new AbstractResourcesDownloadManager.DownloadListener() {
            @Override
            public void onDownloadUpdate(long downloadId, String resourceIdentifier, int progressPercent, int currentMB, int totalMB) {
            }

            @Override
            public void onDownloadDone(long downloadId, String resourceIdentifier, boolean success) {
                done.add(new Object[]{downloadId, resourceIdentifier, success});
            }
        });
        assertTrue(packsManager.downloadPack(inAppDesc, activity, new View(activity)));
        // downloadPack links the sku to the enqueued download id; once the download is done, -1 is
        // expected for the same sku.
        long downloadId = packsManager.getDownloadIDFromSku("com.example.testpack");
        assertTrue(downloadId >= 0);

        // the system finishes the download: the archive is where the request asked for it
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager shadow keeps the enqueued request, so its destination
        // shows where PacksManager expects the archive.
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(downloadId);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        File destination = new File(shadowRequest.getDestination().getPath());
        destination.getParentFile().mkdirs();
        // A new archive is moved to the request's destination, as if the system had downloaded it;
        // renameTo reports failure by returning false, so its result is asserted.
        assertTrue(writePackZip().renameTo(destination));
        // The status is set before the broadcast, so a query on this download id reports it as
        // successful.
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the download id, the only link back to the sku.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        // Idling the main looper delivers the broadcast and runs what it posts there.
        shadowOf(Looper.getMainLooper()).idle();

        // onDownloadDone must have fired once, for this sku, with success.
        assertEquals(1, done.size());
        assertEquals("com.example.testpack", done.get(0)[1]);
        assertEquals(Boolean.TRUE, done.get(0)[2]);
        assertEquals(-1, packsManager.getDownloadIDFromSku("com.example.testpack"));
        // the import runs on the library thread
        AtomicReference<Long> projectId = new AtomicReference<>();
        // Nothing reports the import's end to the test, so it polls for the user project for up to
        // 30 seconds, idling the main looper between tries.
        long end = System.currentTimeMillis() + 30_000;
        while (projectId.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            long id = userProjectId("Test Pack");
            if (id > 0) projectId.set(id);
            Thread.sleep(5);
        }
        assertNotNull("the downloaded pack was not imported", projectId.get());
        try (Cursor template = resolver.query(Packs.CONTENT_URI, new String[]{"isPremium"}, "productId = ? AND isUser = ?",
                new String[]{"com.example.testpack", "0"}, null)) {
            assertTrue(template.moveToFirst());
            assertEquals(PricingType.FREE.ordinal(), template.getInt(0));
        }
    }

    @Test
    public void importSamples() throws Exception {
        // Sample import needs the engine instance; the finally block deletes it again.
        RLEngine.createInstance(context);
        try {
            // two seconds of silence, analysed at the suggested 120 bpm: 4 beats
            File audio = new File(context.getFilesDir(), "my loop.wav");
            // 2 × 44100 frames is two seconds at 44.1 kHz. At 120 bpm that gives 2 s × 2 beats/s =
            // 4 beats and a duration of 2000 ms.
            writeWav(audio, 2 * 44100);
            ImportMediaDesc media = new ImportMediaDesc();
            media.filePath = audio.getPath();
            media.displayName = "My Loop";
            ArrayList<ImportMediaDesc> medias = new ArrayList<>();
            medias.add(media);

            AtomicReference<Boolean> done = new AtomicReference<>();
            // 120 is the bpm suggested to the import.
            PacksManager.getInstance(context).launchImportSample(medias, 120, listener(done));
            // This uses awaitFromWorker, not await, because the running engine keeps the main
            // looper busy.
            assertEquals(Boolean.TRUE, awaitFromWorker(done));
            try (Cursor sample = resolver.query(Samples.CONTENT_URI, new String[]{"name", "isUser", "bpm", "beats_float", "duration", "mediaTypeId"},
                    "filePath = ?", new String[]{audio.getPath()}, null)) {
                assertTrue(sample.moveToFirst());
                assertEquals("My Loop", sample.getString(0));
                assertEquals(1, sample.getInt(1));
                assertEquals(120.0, sample.getDouble(2), 0.001);
                assertEquals(4.0, sample.getDouble(3), 0.001);
                // The duration is in milliseconds and may be off by half a millisecond.
                assertEquals(2000.0, sample.getDouble(4), 0.5);
                assertEquals(Samples.MediaType.Audio.ordinal(), sample.getInt(5));
            }

            // the same file again is refused
            done.set(null);
            PacksManager.getInstance(context).launchImportSample(medias, 120, listener(done));
            // Importing the same file path a second time must report failure.
            assertEquals(Boolean.FALSE, awaitFromWorker(done));
        } finally {
            RLEngine.deleteInstance();
        }
    }

    @Test
    public void userCollectionsOnSamples() {
        // The files at these paths are never written; only the rows are used.
        long kick = insertSample("Kick", "/data/kick.wav");
        long snare = insertSample("Snare", "/data/snare.wav");

        // a new collection, named as the collection editor names it
        Bundle extra = new Bundle();
        extra.putString("table_name", "userCollection");
        extra.putString("column_name", "name");
        // On an empty userCollection table the expected increment for "Tag" is 0.
        assertEquals(0, resolver.call(UserCollection.CONTENT_URI, "find_increment", "Tag", extra).getInt("increment"));
        ContentValues collection = new ContentValues();
        collection.put("name", "Tag");
        collection.put("color", 0xFF3286EA);
        // Rank 5 is compared later with the duplicate's rank of 6.
        collection.put("rank", 5);
        long tagId = ContentUris.parseId(resolver.insert(UserCollection.CONTENT_URI, collection));

        // link both samples, twice: linking is idempotent
        Uri links = UserCollectionSamples.CONTENT_URI.buildUpon().appendQueryParameter("temp", "false").build();
        ContentValues[] values = {linkValues(kick, tagId), linkValues(snare, tagId)};
        resolver.bulkInsert(links, values);
        // The same two links are inserted twice; the count of 2 below shows that no duplicate rows
        // were added.
        resolver.bulkInsert(links, values);

        // Appending the collection id lists that collection's samples; sorted by name, Kick comes
        // before Snare.
        try (Cursor samples = resolver.query(ContentUris.withAppendedId(UserCollectionSamples.CONTENT_URI, tagId),
                new String[]{"sampleTracks.name"}, null, null, "sampleTracks.name")) {
            assertEquals(2, samples.getCount());
            samples.moveToFirst();
            assertEquals("Kick", samples.getString(0));
        }
        try (Cursor collections = resolver.query(UserCollection.getUserCollectionsBySample(kick),
                new String[]{"userCollection.name"}, null, null, null)) {
            assertTrue(collections.moveToFirst());
            assertEquals("Tag", collections.getString(0));
        }

        Bundle ids = new Bundle();
        ids.putLongArray("ids_array", new long[]{tagId});
        // duplicate_user_collection takes an array of ids. The copy is found by the name "Tag (1)"
        // and must have rank 6, one above the original's 5.
        assertTrue(resolver.call(UserCollection.CONTENT_URI, "duplicate_user_collection", null, ids).getBoolean("success"));
        try (Cursor copy = resolver.query(UserCollection.CONTENT_URI, new String[]{"rank"}, "name = ?", new String[]{"Tag (1)"}, null)) {
            assertTrue(copy.moveToFirst());
            assertEquals(6, copy.getInt(0));
        }

        // unlink the kick
        assertEquals(1, resolver.delete(links, "sampleId in (" + kick + ") AND userCollectionId = ?", new String[]{String.valueOf(tagId)}));
        try (Cursor samples = resolver.query(ContentUris.withAppendedId(UserCollectionSamples.CONTENT_URI, tagId),
                new String[]{"sampleTracks.name"}, null, null, null)) {
            assertEquals(1, samples.getCount());
        }
    }

    @Test
    public void liveSetsAndTheirEntries() {
        // Three empty 8 × 6 projects made through add_new_pack.
        long projectA = addNewPack("A");
        long projectB = addNewPack("B");
        long projectC = addNewPack("C");

        long setOne = insertLiveSet("Friday");
        long setTwo = insertLiveSet("Saturday");
        // The assertion below expects entries(), which sorts by playOrder, to return the projects
        // in the order they were inserted.
        for (long project : new long[]{projectA, projectB, projectC}) {
            resolver.insert(LiveSetEntry.CONTENT_URI, entryValues(setOne, project));
        }
        resolver.insert(LiveSetEntry.CONTENT_URI, entryValues(setTwo, projectB));
        assertEquals(List.of(projectA, projectB, projectC), entries(setOne));

        // reorder the way the live set screen stores a new order: clear this set, insert again
        resolver.delete(LiveSetEntry.getEntriesByLiveSetUri(setOne), null, null);
        // The order of the bulk-insert array becomes the new play order: C, A, B.
        resolver.bulkInsert(LiveSetEntry.CONTENT_URI, new ContentValues[]{
                entryValues(setOne, projectC), entryValues(setOne, projectA), entryValues(setOne, projectB)});
        assertEquals(List.of(projectC, projectA, projectB), entries(setOne));
        assertEquals("the other live set is untouched", List.of(projectB), entries(setTwo));

        // deleting a project removes it from every live set
        assertTrue(PacksManager.getInstance(context).removePackOrTemplate(projectA, null, false));
        assertEquals(List.of(projectC, projectB), entries(setOne));
        // Before the removal set one was C = 1, A = 2, B = 3. The expected C = 1, B = 2 shows the
        // gap is closed.
        try (Cursor order = resolver.query(LiveSetEntry.getEntriesByLiveSetUri(setOne), new String[]{"playOrder"}, null, null, "playOrder")) {
            order.moveToFirst();
            assertEquals(1, order.getInt(0));
            order.moveToNext();
            assertEquals(2, order.getInt(0));
        }

        // deleting a live set removes its entries
        resolver.delete(ContentUris.withAppendedId(LiveSet.CONTENT_URI, setOne), null, null);
        assertTrue(entries(setOne).isEmpty());
        assertEquals(List.of(projectB), entries(setTwo));
    }

    @Test
    public void importedPackKeepsItsDecimalVersion() throws Exception {
        // 1.5 goes into the JSON as a Double; the stored version must keep the fraction.
        assertEquals(Boolean.TRUE, importZip(writePackZip(1.5)));
        try (Cursor template = resolver.query(Packs.CONTENT_URI, new String[]{"version"}, "productId = ? AND isUser = ?",
                new String[]{"com.example.testpack", "0"}, null)) {
            assertTrue(template.moveToFirst());
            assertEquals(1.5, template.getDouble(0), 0.001);
        }
    }

    @Test
    public void deletingAProjectKeepsThePlayOrderOfItsOtherLiveSets() {
        // Set three holds C, then A; A is also the only entry of sets one and two.
        long projectA = addNewPack("A");
        long projectC = addNewPack("C");
        long setOne = insertLiveSet("One");
        long setTwo = insertLiveSet("Two");
        long setThree = insertLiveSet("Three");
        resolver.insert(LiveSetEntry.CONTENT_URI, entryValues(setOne, projectA));
        resolver.insert(LiveSetEntry.CONTENT_URI, entryValues(setTwo, projectA));
        resolver.insert(LiveSetEntry.CONTENT_URI, entryValues(setThree, projectC));
        resolver.insert(LiveSetEntry.CONTENT_URI, entryValues(setThree, projectA));

        assertTrue(PacksManager.getInstance(context).removePackOrTemplate(projectA, null, false));
        try (Cursor order = resolver.query(LiveSetEntry.getEntriesByLiveSetUri(setThree), new String[]{"projectId", "playOrder"}, null, null, null)) {
            assertTrue(order.moveToFirst());
            // After A is deleted, C must still have play order 1 in set three, whatever happens to
            // sets one and two.
            assertEquals(projectC, order.getLong(0));
            assertEquals(1, order.getInt(1));
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * A pack archive as the store delivers it: password protected, the pack file and its session
     * at the root, samples with their descriptions in "samples".
     */
    private File writePackZip() throws Exception {
        // The default archive uses version 1, an int.
        return writePackZip(1);
    }

    /**
     * version is an Object so that callers can put either an int or a double into the JSON as it
     * is.
     */
    private File writePackZip(Object version) throws Exception {
        JSONObject pack = new JSONObject()
                .put("name", "Test Pack")
                .put("author", "Tester")
                .put("author_url", "https://example.com")
                .put("bpm", 120.0)
                .put("quantize", 4.0)
                .put("version", version)
                .put("productId", "com.example.testpack")
                .put("samples", new JSONArray().put("kick.wav"))
                .put("sessions", new JSONArray().put("Session8x6.json"));
        JSONObject loopGrid = new JSONObject()
                .put("grid_type", 0)
                .put("pads", new JSONArray()
                        .put(pad(0, "kick.wav"))
                        .put(pad(1, "")));
        // An 8 × 6 session, matching its file name and what singleSession checks.
        JSONObject session = new JSONObject()
                .put("column_number", 8)
                .put("row_number", 6)
                .put("effect_name", "DELAY")
                .put("effect_x", 0.0)
                .put("effect_y", 0.0)
                .put("effect_lock", false)
                .put("tracks", new JSONArray())
                .put("grids", new JSONArray().put(loopGrid));
        // The kick's description file; its display name "Kick" and 120 bpm are what the sample row
        // is expected to take.
        JSONObject kick = new JSONObject()
                .put("displayName", "Kick")
                .put("duration", 500.0)
                .put("bpm", 120.0)
                .put("beats", 1.0)
                .put("type", "drum")
                .put("instrumentId", 0)
                .put("start", 0.0)
                .put("end", 1.0)
                .put("attack", 0.0)
                .put("decay", 0.5)
                .put("sustain", 1.0)
                .put("releas", 0.0);

        File zipFile = new File(context.getCacheDir(), "testpack.rmxl");
        // The ZipFile is given the pack password, so every entry addEntry adds is encrypted with
        // it.
        ZipFile zip = new ZipFile(zipFile, PACK_PASSWORD.toCharArray());
        addEntry(zip, "Test Pack.json", pack.toString().getBytes(StandardCharsets.UTF_8));
        addEntry(zip, "Session8x6.json", session.toString().getBytes(StandardCharsets.UTF_8));
        addEntry(zip, "samples/kick.json", kick.toString().getBytes(StandardCharsets.UTF_8));
        // The sample entry is 128 zero bytes with no WAV header.
        addEntry(zip, "samples/kick.wav", new byte[128]);
        return zipFile;
    }

    /**
     * line is the pad's row; the 0.8 gain is the value the import and reset tests check.
     */
    private static JSONObject pad(int col, String sampleName) throws Exception {
        return new JSONObject()
                .put("col", col)
                .put("line", 0)
                .put("gain", 0.8)
                .put("playMode", 0)
                .put("quantize", 1.0)
                .put("reverse", 0)
                .put("pan", 0.5)
                .put("sampleName", sampleName);
    }

    private static void addEntry(ZipFile zip, String name, byte[] content) throws Exception {
        ZipParameters parameters = new ZipParameters();
        // ZIP_STANDARD encryption for each entry, using the password given to the ZipFile.
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        parameters.setFileNameInZip(name);
        zip.addStream(new ByteArrayInputStream(content), parameters);
    }

    /**
     * Never returns null, because await fails the test when no result arrives within 30 seconds.
     */
    private Boolean importZip(File zip) {
        AtomicReference<Boolean> done = new AtomicReference<>();
        PacksManager.getInstance(context).launchImportZipFile(zip, listener(done), null, 3, null, false);
        return await(done);
    }

    /**
     * Returns -1 when no user project has that name; downloadedPackIsImported treats this as "not
     * imported yet".
     */
    private long userProjectId(String name) {
        try (Cursor project = resolver.query(Packs.CONTENT_URI, new String[]{"_id"}, "name = ? AND isUser = ?", new String[]{name, "1"}, null)) {
            return project.moveToFirst() ? project.getLong(0) : -1;
        }
    }

    /**
     * Asserts that the row exists, then returns its displayName.
     */
    private String packName(long packId) {
        try (Cursor pack = resolver.query(ContentUris.withAppendedId(Packs.CONTENT_URI, packId), new String[]{"displayName"}, null, null, null)) {
            assertTrue(pack.moveToFirst());
            return pack.getString(0);
        }
    }

    /**
     * Also asserts that the pack has exactly one session, with 8 columns and 6 rows.
     */
    private long singleSession(long packId) {
        try (Cursor sessions = resolver.query(Sessions.sessionsByPack(packId), new String[]{"_id", "columnCount", "rowCount"}, null, null, null)) {
            assertEquals(1, sessions.getCount());
            sessions.moveToFirst();
            assertEquals(8, sessions.getInt(1));
            assertEquals(6, sessions.getInt(2));
            return sessions.getLong(0);
        }
    }

    private long addNewPack(String name) {
        Bundle args = new Bundle();
        args.putInt("numRows", 6);
        args.putInt("numCols", 8);
        args.putString("name", name);
        Bundle result = resolver.call(Packs.CONTENT_URI, "add_new_pack", null, args);
        // The call's success flag must be true before the new pack id is read.
        assertTrue(result.getBoolean("success"));
        return result.getLong("pack_id");
    }

    /**
     * Only the name, path, user flag and media type are set.
     */
    private long insertSample(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("filePath", path);
        values.put("isUser", true);
        values.put("mediaTypeId", Samples.MediaType.Audio.ordinal());
        Uri uri = resolver.insert(Samples.CONTENT_URI, values);
        assertNotNull(uri);
        return ContentUris.parseId(uri);
    }

    private static ContentValues linkValues(long sampleId, long collectionId) {
        ContentValues values = new ContentValues();
        values.put("sampleId", sampleId);
        values.put("userCollectionId", collectionId);
        return values;
    }

    private long insertLiveSet(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date_updated", System.currentTimeMillis() / 1000);
        // The new row's id is read from the last path segment of the URI that insert returns.
        return Long.parseLong(resolver.insert(LiveSet.CONTENT_URI, values).getLastPathSegment());
    }

    private static ContentValues entryValues(long liveSetId, long projectId) {
        ContentValues values = new ContentValues();
        values.put("liveSetId", liveSetId);
        values.put("projectId", projectId);
        return values;
    }

    /**
     * The project ids of one live set in playOrder; the list is empty when the set has no entries.
     */
    private List<Long> entries(long liveSetId) {
        List<Long> projects = new ArrayList<>();
        try (Cursor cursor = resolver.query(LiveSetEntry.getEntriesByLiveSetUri(liveSetId), new String[]{"projectId"}, null, null, "playOrder")) {
            while (cursor.moveToNext()) {
                projects.add(cursor.getLong(0));
            }
        }
        return projects;
    }

    /** A mono 16-bit 44.1 kHz WAV file of silence. */
    private static void writeWav(File file, int frames) throws Exception {
        // 16-bit mono uses 2 bytes per frame, so 44100 frames give 88200 data bytes. The RIFF size
        // field is 36 + data bytes, which is the whole file minus its first 8 bytes.
        int dataBytes = frames * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
        // fmt chunk: size 16, PCM format (1), one channel, 44100 Hz, byte rate 44100 × 2, block
        // align 2, 16 bits per sample.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(44100).putInt(44100 * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataBytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            // Every data byte is zero, which is silence.
            out.write(new byte[dataBytes]);
        }
    }

    /**
     * Stores the task's success flag in done; progress reports are ignored.
     */
    private static PacksManager.PacksTaskListener listener(AtomicReference<Boolean> done) {
        return new PacksManager.PacksTaskListener() {
            @Override
            public void onTaskFinished(boolean hasSucceded) {
                done.set(hasSucceded);
            }

            @Override
            public void onTaskProgressInfo(Object progressInfo) {
            }
        };
    }

    private static <T> T await(androidx.lifecycle.LiveData<T> liveData) {
        AtomicReference<T> value = new AtomicReference<>();
        // The observer is never removed; await returns the first non-null value it stores.
        liveData.observeForever(value::set);
        return await(value);
    }

    /**
     * For a task that reports from its worker thread. The main looper is left alone: while the
     * engine runs, its frame callback keeps the main looper busy for ever.
     */
    private static <T> T awaitFromWorker(AtomicReference<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        // Only sleeps, for up to 30 seconds; the assertion fails the test if nothing has arrived
        // by then.
        while (value.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertNotNull("task did not finish", value.get());
        return value.get();
    }

    /** Runs the main looper until the background task has reported, as the UI would see it. */
    private static <T> T await(AtomicReference<T> value) {
        long end = System.currentTimeMillis() + 30_000;
        // For up to 30 seconds, the main looper is idled every 5 ms so that callbacks posted to it
        // can run.
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the value arrives, so that anything the task posted to the main
        // looper along with its result runs before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("task did not finish", value.get());
        return value.get();
    }
}
