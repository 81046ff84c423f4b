/*
 * Builds the screens opened by deep links, the news entry and manage packs directly with
 * Robolectric, and checks what they start or show. The deep link test reads the intents that
 * RLDeepLinkActivity starts: a forward to HomeActivity with the scheme swapped and the extras
 * kept, a share chooser, and a store rating link. The manage packs test seeds one pack by writing
 * an unpacked archive under the app's files directory and calling the provider's import_zip. It
 * then renames the pack, and resets and deletes it through the list's action dialog. Later results
 * are awaited by idling the main looper in loops bounded at 30 seconds.
 */
package com.evlevan.remixlive.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evlevan.common.app.NewsFeedActivity;
import com.evlevan.common.app.RLDeepLinkActivity;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs;
import com.evlevan.remixlive.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The screens that the home and the tutorials open: deep links, news, manage packs. */
@RunWith(RobolectricTestRunner.class)
public class HomeOpenedActivitiesTest {

    @Test
    public void deepLinksReachTheirScreens() {
        // The link carries a path, a query and an extra. Only the scheme may change on the
        // forwarded intent, and the extra must be carried over.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), RLDeepLinkActivity.class)
                .setData(Uri.parse("com.evlevan.cyclik://MainStore?focus=section.features/x&openAfterFocus=true"))
                .putExtra("opened_from_special_location", "Settings");
        RLDeepLinkActivity activity = Robolectric.buildActivity(RLDeepLinkActivity.class, link).setup().get();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("com.evlevan.home://MainStore?focus=section.features/x&openAfterFocus=true", home.getDataString());
        assertEquals("Settings", home.getStringExtra("opened_from_special_location"));
        // The link activity finishes once it has forwarded the intent.
        assertTrue(activity.isFinishing());

        // The chooser wraps a text intent, and that text must contain the app's store id.
        Intent share = shadowOf(open("com.evlevan.cyclik://ShareApp")).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.evlevan.remixlive"));

        Intent rating = shadowOf(open("com.evlevan.cyclik://Rating")).getNextStartedActivity();
        assertEquals("market://details?id=com.evlevan.remixlive", rating.getDataString());
    }

    @Test
    public void newsOpens() {
        NewsFeedActivity news = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        // With no news, the screen shows the no_news text under the news title.
        assertEquals(news.getString(R.string.news), news.getSupportActionBar().getTitle());
        assertEquals(news.getString(R.string.no_news), ((TextView) news.findViewById(R.id.news_text)).getText().toString());
    }

    @Test
    public void managePacksListsResetsAndDeletesPacks() throws Exception {
        // Registered first, so that importPack, the list and the final query all go through the
        // same provider.
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long packId = importPack(resolver, "Test Pack");
        // The rename changes displayName, so the reset can later be seen restoring "Test Pack"
        // from the pack file.
        rename(resolver, packId, "Renamed");

        ManagePacksActivity activity = Robolectric.buildActivity(ManagePacksActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.packs_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Renamed", list.getAdapter().getItem(0));

        // Reset: the pack is read again from its reset file.
        list.performItemClick(null, 0, 0);
        chooseAction(0);
        awaitToast(activity.getString(R.string.success_reset));
        assertEquals("Test Pack", displayName(resolver, packId));

        // Delete: the pack leaves the list and the database.
        list.performItemClick(null, 0, 0);
        // Item 1 is delete. The loop idles the main looper every 5 ms until the list empties or 30
        // seconds pass.
        chooseAction(1);
        long end = System.currentTimeMillis() + 30_000;
        while (list.getAdapter().getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(0, list.getAdapter().getCount());
        // The pack's row must be gone from the provider too, not only from the list.
        try (Cursor cursor = resolver.query(Packs.CONTENT_URI, new String[]{"_id"}, "_id = ?", new String[]{String.valueOf(packId)}, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    /**
     * Builds the link activity with data only and no extras.
     */
    private static RLDeepLinkActivity open(String uri) {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), RLDeepLinkActivity.class).setData(Uri.parse(uri));
        return Robolectric.buildActivity(RLDeepLinkActivity.class, link).setup().get();
    }

    /**
     * Uses the latest dialog's list. The position is passed as both position and id.
     */
    private static void chooseAction(int which) {
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(null, which, which);
    }

    /**
     * Polls until the latest toast matches or 30 seconds pass. On timeout, the assertion shows the
     * last toast instead of the expected text.
     */
    private static void awaitToast(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** A pack as an unpacked store archive: pack file and session at the root, one sample. */
    private static long importPack(ContentResolver resolver, String name) throws Exception {
        // The samples subfolder is created first, so the sample files can be written into it.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "unzipped");
        new File(dir, "samples").mkdirs();
        // The pack file is named after the pack. It lists one sample and one session, matching the
        // files written next.
        write(new File(dir, name + ".json"), new JSONObject().put("name", name).put("author", "Tester")
                .put("bpm", 120.0).put("quantize", 4.0).put("version", 1).put("productId", "com.example.pack")
                .put("samples", new JSONArray().put("kick.wav")).put("sessions", new JSONArray().put("Session8x6.json")));
        // The session has 8 columns and 6 rows, with empty track and grid arrays.
        write(new File(dir, "Session8x6.json"), new JSONObject().put("column_number", 8).put("row_number", 6)
                .put("effect_name", "DELAY").put("effect_x", 0.0).put("effect_y", 0.0).put("effect_lock", false)
                .put("tracks", new JSONArray()).put("grids", new JSONArray()));
        write(new File(dir, "samples/kick.json"), new JSONObject().put("displayName", "Kick").put("duration", 500.0)
                .put("bpm", 120.0).put("beats", 1.0).put("type", "drum").put("instrumentId", 0).put("start", 0.0)
                .put("end", 1.0).put("attack", 0.0).put("decay", 0.5).put("sustain", 1.0).put("releas", 0.0));
        // The sample's audio file named in the pack file is written next to its kick.json.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "samples/kick.wav"))) {
            out.write(new byte[128]);
        }
        Bundle args = new Bundle();
        args.putString("unzipFile", dir.getPath());
        // import_zip gets the unpacked folder's path as unzipFile. The returned bundle must report
        // success.
        assertTrue(resolver.call(Packs.CONTENT_URI, "import_zip", null, args).getBoolean("success"));
        // The first pack row with isUser 0 is taken as the imported pack.
        try (Cursor cursor = resolver.query(Packs.CONTENT_URI, new String[]{"_id"}, "isUser = ?", new String[]{"0"}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    /**
     * Updates displayName on that one row, addressed by appending the id to the packs URI.
     */
    private static void rename(ContentResolver resolver, long packId, String name) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("displayName", name);
        resolver.update(android.content.ContentUris.withAppendedId(Packs.CONTENT_URI, packId), values, null, null);
    }

    private static String displayName(ContentResolver resolver, long packId) {
        // The assertion fails if no row has that id.
        try (Cursor cursor = resolver.query(Packs.CONTENT_URI, new String[]{"displayName"}, "_id = ?", new String[]{String.valueOf(packId)}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /**
     * Writes the JSON text as UTF-8 bytes.
     */
    private static void write(File file, JSONObject json) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
