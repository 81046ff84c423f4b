/*
 * Reads the non-user packs from the Packs content provider into a plain ListView. Three lists run
 * parallel to the adapter, so a tapped position indexes a pack's id, productId and reset file. The
 * tap opens an action dialog; reset and delete run asynchronously in PacksManager and answer
 * through LiveData observed with this activity as owner. A delete reloads the list, and a
 * successful reset reloads the pads when they show that pack.
 */
package com.evlevan.remixlive.app;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.database.PacksManager;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs;
import com.evlevan.remixlive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage of the installed packs, opened from the projects tab: lists them, and a tap offers to
 * reset a pack from its reset file or to delete it with its samples, both through PacksManager.
 */
public class ManagePacksActivity extends AppCompatActivity {

    /**
     * Index i in these lists and adapter position i describe the same pack, so loadPacks clears
     * and fills all of them together.
     */
    private final List<Long> packIds = new ArrayList<>();
    private final List<String> productIds = new ArrayList<>();
    private final List<String> resetFiles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_packs);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.manage_packs);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.packs_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> showPackActions(position));
        loadPacks();
    }

    /** The packs (not the user's projects), in their order. */
    private void loadPacks() {
        // Clearing all four at once keeps the parallel lists aligned when the list is reloaded
        // after a delete.
        adapter.clear();
        packIds.clear();
        productIds.clear();
        resetFiles.clear();
        // Only rows with isUser = 0 are listed, in Packs.DEFAULT_SORT_ORDER; the column indexes 0
        // to 3 below follow this projection's order.
        try (Cursor cursor = getContentResolver().query(Packs.CONTENT_URI,
                new String[]{"_id", "displayName", "productId", "resetFile"},
                "isUser = ?", new String[]{"0"}, Packs.DEFAULT_SORT_ORDER)) {
            // A null cursor leaves the list empty instead of throwing.
            while (cursor != null && cursor.moveToNext()) {
                packIds.add(cursor.getLong(0));
                adapter.add(cursor.getString(1));
                productIds.add(cursor.getString(2));
                resetFiles.add(cursor.getString(3));
            }
        }
    }

    private void showPackActions(int position) {
        long packId = packIds.get(position);
        // A null or empty resetFile means the pack offers delete only.
        boolean canReset = !TextUtils.isEmpty(resetFiles.get(position));
        // The meaning of which depends on canReset: with a reset file, 0 is reset and 1 is delete;
        // without one, 0 is delete.
        String[] actions = canReset
                ? new String[]{getString(R.string.reset_pack), getString(R.string.delete)}
                : new String[]{getString(R.string.delete)};
        new AlertDialog.Builder(this)
                .setTitle(adapter.getItem(position))
                .setItems(actions, (dialog, which) -> {
                    if (canReset && which == 0) {
                        resetPack(packId, resetFiles.get(position));
                    } else {
                        deletePack(packId, productIds.get(position));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void resetPack(long packId, String resetFile) {
        // Observing with this activity as owner stops the answer being delivered once the activity
        // is destroyed.
        PacksManager.getInstance(this).resetPackAsync(packId, resetFile).observe(this, success -> {
            if (success) {
                Toast.makeText(this, R.string.success_reset, Toast.LENGTH_LONG).show();
                // the pack on the pads is loaded again when it is the one reset
                PackController packController = PackController.instance;
                if (packController != null && packController.packInfo != null && packController.packInfo.packId == packId) {
                    packController.loadPack(packId, true, null);
                }
            } else {
                Toast.makeText(this, R.string.issue_reset_pack, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void deletePack(long packId, String productId) {
        PacksManager.getInstance(this).removePackOrTemplateAsync(packId, productId, true).observe(this, success -> {
            if (!success) {
                Toast.makeText(this, R.string.issue_delete_pack, Toast.LENGTH_LONG).show();
            }
            // Reloaded whether the delete succeeded or not, so the rows follow what the database
            // now holds.
            loadPacks();
        });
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
