/*
 * Checks the samples library opened for an empty pad. It covers browsing by pack and by
 * instrument, the row counts, preview, loading into the pad, and the links out to the store and
 * the importer. Setup registers the real provider and creates the engine service with frames
 * paused. Each test first creates its samples, then calls openLibraryForTheEmptyPad, which loads a
 * fresh project, selects the first loop pad, taps its load button and switches tabs. Rows are
 * located with row(), which lays out the library by hand on every poll, because paused frames
 * never do. It then searches the view tree for a shown title. await idles the main looper 20 ms
 * before each check.
 */
package com.evlevan.remixlive.fragments;

import static com.evlevan.common.controllers.TestProjects.awaitTrue;
import static com.evlevan.common.controllers.TestProjects.loadProject;
import static com.evlevan.common.controllers.TestProjects.newProject;
import static com.evlevan.common.controllers.TestProjects.newUserSample;
import static com.evlevan.common.controllers.TestProjects.putSampleOnPad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.TestProjects;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.app.HomeActivity;
import com.evlevan.remixlive.app.RemixliveActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The samples library, opened from the pads screen's edit panel for the selected empty pad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class SamplesLibraryJobsTest {

    private Context context;
    /**
     * Set only by openLibraryForTheEmptyPad, so row() and the later lookups require that method to
     * have run first.
     */
    private RemixliveActivity activity;

    @Before
    public void startEngine() {
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        Robolectric.buildService(RLEngineService.class).create();
    }

    @After
    public void stopControllers() throws InterruptedException {
        TestProjects.stopControllers();
    }

    /**
     * Creates a user sample and sets its instrument. A packId of zero or more turns it into a
     * non-user sample whose original pack is that pack, while -1, as the browsing test passes,
     * keeps it a user sample. In that test, instruments 1 and 3 are the ones counted under drums
     * and shown under bass.
     */
    private long sample(String name, int instrumentId, long packId) throws Exception {
        long id = newUserSample(context, name);
        ContentValues values = new ContentValues();
        values.put("instrumentId", instrumentId);
        if (packId >= 0) {
            values.put("isUser", false);
            values.put("originalPackId", packId);
        }
        context.getContentResolver().update(Samples.CONTENT_URI, values, "_id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    /** A project is loaded and its first loop pad, empty, selected: the edit panel's load button opens the library on its samples page. */
    private void openLibraryForTheEmptyPad() {
        // The new project has nothing on its pads, so the first loop pad is empty and its load
        // button can show.
        loadProject(PackController.instance, newProject(context, "Live"));
        activity = Robolectric.buildActivity(RemixliveActivity.class).setup().get();
        PackController.instance.changePadIndexSelected(PackController.GRID_LOOP_TYPE, 0);
        View load = activity.findViewById(R.id.empty_load_btn);
        await(load::isShown);
        load.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.library_fragment_container).getVisibility());
        // The activity records the player index the library was opened for. The load test later
        // uses that index to find the pad to check.
        assertEquals(RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 0, 0), RemixliveActivity.sOpenLibraryForPlayerIdx);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Switches to the tab at index 1; the tests then start from that page's top-level rows.
        tabs.getTabAt(1).select();
    }

    /** Waits for the condition while frames pass (a frame lifts the layout's barrier on the main looper's messages). */
    private static void await(java.util.function.BooleanSupplier condition) {
        awaitTrue(() -> {
            // Idling happens before each check, so even the first check sees 20 ms of looper time
            // pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The library's row of that title, once it shows (its list laid out). */
    private View row(String title) {
        View library = activity.findViewById(R.id.library_fragment_container);
        TextView[] found = new TextView[1];
        await(() -> {
            // Frames are paused, so nothing lays out the library unless the test does it. Without
            // this the lists would have no children to search. The 600 by 2000 size is fixed, and
            // each poll lays out again so newly loaded data appears.
            library.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            library.layout(0, 0, 600, 2000);
            // A one-element array carries the result out of the lambda, which cannot assign a
            // local variable.
            return (found[0] = findTitle(library, title)) != null;
        });
        // Treats the title's parent as the row; clicks and count lookups go to that parent.
        return (View) found[0].getParent();
    }

    private static TextView findTitle(View view, String title) {
        // Only shown views match, so titles left in hidden pages of the container are ignored. The
        // search is depth-first and returns the first match.
        if (view.getId() == R.id.title && view.isShown() && title.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findTitle(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    private static String count(View row) {
        return ((TextView) row.findViewById(R.id.count)).getText().toString();
    }

    @Test
    public void aPacksSampleIsFoundByPackAndInstrumentAndLoadedIntoThePad() throws Exception {
        long pack = newProject(context, "Drum Pack");
        ContentValues factory = new ContentValues();
        factory.put("isUser", false);
        // Marks the new project as a non-user pack, so it can be browsed under the packs entry.
        context.getContentResolver().update(Packs.CONTENT_URI, factory, "_id = ?", new String[]{String.valueOf(pack)});
        long kick = sample("Kick loop", 1, pack);
        putSampleOnPad(context.getContentResolver(), pack, PackController.GRID_LOOP_TYPE, 0, 0, kick);
        openLibraryForTheEmptyPad();

        row(context.getString(R.string.packs)).performClick();
        row("Drum Pack").performClick();
        // Only the kick sample belongs to this pack with instrument 1, so the drums row of the
        // pack shows a count of 1.
        assertEquals("1", count(row(context.getString(R.string.drums))));
        row(context.getString(R.string.drums)).performClick();
        row("Kick loop").performClick();

        // Waits for the details text as the sign that the sample's detail page has loaded.
        await(() -> activity.findViewById(R.id.sample_details_tv) != null
                && ((TextView) activity.findViewById(R.id.sample_details_tv)).length() > 0);
        activity.findViewById(R.id.do_action_btn).performClick();
        await(() -> {
            // Looks the pad up by the player index recorded when the library opened, rather than
            // by the currently selected pad.
            PadWrapperInfo pad = PackController.instance.getPadControllerForPlayerIndex(RemixliveActivity.sOpenLibraryForPlayerIdx).getPadWrapperInfo();
            return pad != null && pad.sampleId == kick;
        });
    }

    @Test
    public void samplesAreBrowsedByInstrumentAndPreviewed() throws Exception {
        sample("Kick", 1, -1);
        sample("Snare", 1, -1);
        long bass = sample("Bass line", 3, -1);
        openLibraryForTheEmptyPad();

        row(context.getString(R.string.instruments)).performClick();
        // The three samples created here give all samples 3. Kick and Snare share instrument 1,
        // giving drums 2.
        assertEquals("3", count(row(context.getString(R.string.all_samples))));
        assertEquals("2", count(row(context.getString(R.string.drums))));
        row(context.getString(R.string.bass)).performClick();

        View bassRow = row("Bass line");
        // Inside the bass category, no shown title reads Kick, since findTitle skips views that
        // are not shown.
        assertNull(findTitle(activity.findViewById(R.id.library_fragment_container), "Kick"));
        // Taps the row's icon, not the row; the wait below expects that tap to start a preview of
        // this sample.
        bassRow.findViewById(R.id.icon).performClick();
        RLEngine engine = RLEngine.instance;
        await(() -> engine.players.getPlayerState(engine.getPreviewPlayerIndex()) == RLPlayer.PLAYER_ON
                && RLEngine.currentPreviewInfo.sampleId == bass);
    }

    @Test
    public void instrumentsPageOpensTheStoreFreeSectionAndImportsForThePad() {
        openLibraryForTheEmptyPad();
        row(context.getString(R.string.instruments)).performClick();
        View library = activity.findViewById(R.id.library_fragment_container);
        // This test creates no samples, so the instruments page shows its empty view with the
        // contextual button.
        await(() -> library.findViewById(android.R.id.empty).isShown());

        library.findViewById(R.id.empty_contextual_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The button must open the home activity at the store's free section, with the exact deep
        // link and the origin extra asserted below.
        assertEquals(Uri.parse("com.evlevan.home://MainStore?focus=section.free"), intent.getData());
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SamplesCollection", intent.getStringExtra("opened_from_special_location"));

        // The toolbar's "import samples" entry picks files to import for the pad.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.library_toolbar)).getMenu();
        assertEquals(context.getString(R.string.import_samples), menu.findItem(R.id.action_import).getTitle().toString());
        // The return value is not checked; the started activity below is what shows the import
        // entry worked.
        menu.performIdentifierAction(R.id.action_import, 0);
        assertEquals(com.evlevan.remixlive.app.ImportMediaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
