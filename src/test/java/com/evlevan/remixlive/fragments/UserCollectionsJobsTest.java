/*
 * Checks the collections dialog reached from a pad sample's detail page in the library. It creates
 * a collection, links the sample to it, renames, recolours, duplicates and deletes it. Every step
 * is checked in both the provider rows and the dialog's adapter count. Collections that already
 * exist are counted first as defaults, and every later count is stated relative to that. Frames
 * are paused, so row() lays out the list by hand before each lookup, and awaitTrue idles the main
 * looper 20 ms before each check.
 */
package com.evlevan.remixlive.fragments;

import static com.evlevan.common.controllers.TestProjects.loadProject;
import static com.evlevan.common.controllers.TestProjects.newProject;
import static com.evlevan.common.controllers.TestProjects.newUserSample;
import static com.evlevan.common.controllers.TestProjects.putSampleOnPad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.TestProjects;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.database.RemixLiveDatabaseHelper.UserCollection;
import com.evlevan.common.database.RemixLiveDatabaseHelper.UserCollectionSamples;
import com.evlevan.common.utils.ColorUtils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.app.RemixliveActivity;
import com.evlevan.common.service.RLEngineService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Tagging a pad's sample with user collections in the collections dialog of its details in the library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class UserCollectionsJobsTest {

    private Context context;
    /**
     * Assigned once the dialog is open; row() needs it set.
     */
    private RecyclerView list;

    /**
     * A null projection queries every column, and a null selection counts every collection row.
     */
    private int count(String selection, String... args) {
        try (Cursor c = context.getContentResolver().query(UserCollection.CONTENT_URI, null, selection, args, null)) {
            return c.getCount();
        }
    }

    /**
     * Reads the first row's value as a string. The colour column is parsed back to an int by the
     * callers.
     */
    private String value(long id, String column) {
        try (Cursor c = context.getContentResolver().query(UserCollection.CONTENT_URI, new String[]{column}, "_id = ?",
                new String[]{String.valueOf(id)}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The row of that collection, laid out. */
    private RecyclerView.ViewHolder row(long id) {
        // Lays the list out at a fixed 1000 by 4000 because paused frames never do. The lookup
        // then finds the bound holder whose adapter item id equals the collection's _id, so this
        // works only while the adapter reports those ids.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForItemId(id);
    }

    @After
    public void stopControllers() throws InterruptedException {
        TestProjects.stopControllers();
    }

    /** Waits while frames pass (a frame lifts the layout's barrier on the main looper's messages). */
    private static void awaitTrue(BooleanSupplier condition) {
        TestProjects.awaitTrue(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void collectionsAreCreatedLinkedRenamedRecolouredDuplicatedAndDeleted() throws Exception {
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        Robolectric.buildService(RLEngineService.class).create();
        long project = newProject(context, "Tags");
        long sampleId = newUserSample(context, "Clap");
        putSampleOnPad(context.getContentResolver(), project, PackController.GRID_LOOP_TYPE, 0, 0, sampleId);
        loadProject(PackController.instance, project);
        // Counts the collections present before the test creates any; all later size checks add to
        // this number.
        int defaults = count(null);
        // The pad's sample is shown in the library (the edit panel's sample info button); its tags button opens the dialog.
        RemixliveActivity activity = Robolectric.buildActivity(RemixliveActivity.class).setup().get();
        PackController.instance.changePadIndexSelected(PackController.GRID_LOOP_TYPE, 0);
        View info = activity.findViewById(R.id.sample_info_btn);
        awaitTrue(() -> info.isShown() && PackController.instance.getCurrentPadController().getPadWrapperInfo() != null);
        info.performClick();
        View library = activity.findViewById(R.id.library_fragment_container);
        awaitTrue(() -> library.findViewById(R.id.user_collection_edit_btn) != null);
        library.findViewById(R.id.user_collection_edit_btn).performClick();
        // Runs the pending transaction now, so the dialog fragment can be found by its tag on the
        // next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        UserCollectionsEditFragment dialog = (UserCollectionsEditFragment) activity.getSupportFragmentManager().findFragmentByTag("UserCollectionEdit");
        list = dialog.requireView().findViewById(R.id.user_collection_rv);
        // Before any change, the adapter must list exactly the collections that already existed.
        awaitTrue(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == defaults);

        // Create: a new collection "Tag" is listed.
        dialog.requireView().findViewById(R.id.new_collection_btn).performClick();
        // A new collection is expected to get the name Tag, and the list must grow by one.
        awaitTrue(() -> count("name = ?", "Tag") == 1 && list.getAdapter().getItemCount() == defaults + 1);
        long tagId;
        try (Cursor c = context.getContentResolver().query(UserCollection.CONTENT_URI, new String[]{"_id"}, "name = ?", new String[]{"Tag"}, null)) {
            c.moveToFirst();
            tagId = c.getLong(0);
        }

        // A tap links the sample to the collection, and its row shows it.
        row(tagId).itemView.performClick();
        awaitTrue(() -> {
            try (Cursor c = context.getContentResolver().query(UserCollectionSamples.CONTENT_URI, null,
                    "sampleId = ? AND userCollectionId = ?", new String[]{String.valueOf(sampleId), String.valueOf(tagId)}, null)) {
                return c.getCount() == 1;
            }
        });
        // Each poll calls row() again, so the checkbox is read from a freshly laid-out holder.
        awaitTrue(() -> ((android.widget.CheckBox) row(tagId).itemView.findViewById(R.id.linked_check)).isChecked());

        // Rename in edit mode: an empty name is refused, a new one is stored.
        dialog.requireView().findViewById(R.id.edit_btn).performClick();
        EditText name = row(tagId).itemView.findViewById(R.id.user_collection_name);
        name.setText("");
        // The Done action commits the edit. An empty name must leave the field showing the old
        // name, Tag.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Tag", name.getText().toString());
        name.setText("Drums");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitTrue(() -> "Drums".equals(value(tagId, "name")));

        // Recolour through the colour picker.
        int colorId = (ColorUtils.getColorIDForColor(Integer.parseInt(value(tagId, "color"))) + 1) % ColorUtils.getNumColors();
        row(tagId).itemView.findViewById(R.id.user_collection_color).performClick();
        android.view.ViewGroup grid = dialog.requireView().findViewById(R.id.color_grid);
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.color_choice_blur).getVisibility());
        grid.getChildAt(colorId).performClick();
        // The stored colour is the pad active colour for the chosen id, not the id itself.
        awaitTrue(() -> ColorUtils.getPadActiveColor(colorId) == Integer.parseInt(value(tagId, "color")));

        // Duplicate, then delete, the selected collection.
        row(tagId).itemView.performClick();
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.duplicate_btn).getVisibility());
        dialog.requireView().findViewById(R.id.duplicate_btn).performClick();
        // Two more than the defaults: the renamed collection plus its duplicate.
        awaitTrue(() -> count(null) == defaults + 2 && list.getAdapter().getItemCount() == defaults + 2);
        row(tagId).itemView.performClick();
        dialog.requireView().findViewById(R.id.delete_btn).performClick();
        // Deleting the original leaves one more than the defaults.
        awaitTrue(() -> count("_id = ?", String.valueOf(tagId)) == 0 && list.getAdapter().getItemCount() == defaults + 1);
        // Exactly one name starting with Drums remains, the duplicate, since the original was
        // deleted.
        assertTrue(count("name LIKE ?", "Drums%") == 1);
    }
}
