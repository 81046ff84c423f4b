/*
 * Lists device audio from MediaStore, optionally filtered by title, and lets the user check tracks
 * to send back to the calling activity with an optional manual BPM. The cursor loader's query
 * comes from filterSearchText. The first cursor creates an ImportMediaAdapter, and later cursors
 * are swapped into it. Each item click toggles a track and rebuilds the options menu so the import
 * item's enabled state follows the checked count. The invalidatingMenu flag stops the rebuild's
 * setQuery from restarting the loader and keeps the earlier search focus. The import dialog keeps
 * its BPM mode and value in default SharedPreferences.
 */
package com.evlevan.remixlive.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.objects.ImportMediaDesc;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.adapters.ImportMediaAdapter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public final class ImportMediaFragment extends AbstractCollectionFragment<Cursor> {
    private ImportMediaAdapter importMediaAdapter;
    private boolean invalidatingMenu = false;
    private boolean searchViewWasFocused = false;

    @Override
    protected Uri getDefaultContentUri() {
        // Used only when neither the arguments nor the saved state supplied a content_uri.
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        List<String> selectionArgs = new ArrayList<>();
        StringBuilder mSelection = new StringBuilder();

        if (!TextUtils.isEmpty(filterSearchText)) {
            if (mSelection.length() > 0) {
                mSelection.append(" AND ");
            }
            // Each title is matched twice, once with the raw text and once with its NFD form. For
            // example, a precomposed "é" becomes "e" plus a combining accent, giving the patterns
            // "%é%" and "%é%" in decomposed form.
            String normalizedInput = Normalizer.normalize(filterSearchText, Normalizer.Form.NFD);
            mSelection.append("(")
                    .append(MediaStore.Audio.Media.TITLE + " LIKE ?")
                    .append(" OR ").append(MediaStore.Audio.Media.TITLE + " LIKE ?").append(")");
            selectionArgs.add("%" + filterSearchText + "%");
            selectionArgs.add("%" + normalizedInput + "%");
        }

        // Without search text the selection is null and the argument array is empty, so every
        // external audio row is returned in the default order.
        return new CursorLoader(getActivity(), contentUri, null,
                mSelection.length() <= 0 ? null : mSelection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // mAdapter is the base class field. The first load creates the adapter through
        // setRecyclerAdapter, which also sets importMediaAdapter, and later loads only swap the
        // cursor. The empty view shows when the cursor is null or has no rows.
        if (mAdapter == null) {
            ImportMediaAdapter adapter = new ImportMediaAdapter(getContext(), data);
            setRecyclerAdapter(adapter);
        } else {
            importMediaAdapter.changeCursor(data);
        }

        manageEmptyView(data == null || data.getCount() <= 0);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (importMediaAdapter == null) {
            return;
        }

        // Drops the cursor so the adapter no longer holds the one the loader is releasing.
        importMediaAdapter.changeCursor(null);
    }

    @Override
    protected boolean manageTextChange(String newFilter) {
        // While the menu is rebuilt after an item click, setQuery fires a text change. That change
        // returns false here without restarting the loader.
        return !invalidatingMenu && super.manageTextChange(newFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.import_media_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem importItem = menu.findItem(R.id.action_import);

        // When a filter exists, the search item is expanded again with its text restored. Focus is
        // cleared only during a click-triggered rebuild where the field was not focused before the
        // click.
        searchView = (SearchView) searchItem.getActionView();
        if (!TextUtils.isEmpty(filterSearchText)) {
            searchItem.expandActionView();
            searchView.setQuery(filterSearchText, false);
            if (invalidatingMenu && !searchViewWasFocused) {
                searchView.clearFocus();
            }
        }
        searchView.setOnQueryTextListener(mOnQueryTextListener);

        // Import is enabled only when at least one track is checked.
        if (importMediaAdapter != null && importMediaAdapter.getNumTracksChecked() > 0) {
            importItem.setEnabled(true);
        } else {
            importItem.setEnabled(false);
        }

        // Reset last, so only the one rebuild that follows a click is treated specially.
        invalidatingMenu = false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_import: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Uses the keys bpm_import_mode (0 automatic, 1 manual) and bpm_written.
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                builder.setTitle(R.string.import_a_pack);

                View view = getActivity().getLayoutInflater().inflate(R.layout.layout_import_bpm_dialog, null, false);
                builder.setView(view);
                final EditText bpmEdit = view.findViewById(R.id.bpm_edit_text);
                final RadioGroup bpmChoiceGroup = view.findViewById(R.id.bpm_choice_group);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // validate result

                        int mManualBPM = -1;
                        // The mode is read when OK is pressed. The radio listener has already
                        // stored the current choice.
                        int bpmMode = sp.getInt("bpm_import_mode", 0);

                        if (bpmMode == 1) {
                            String result = bpmEdit.getText().toString();
                            // A manual BPM is accepted only as digits between 20 and 320. For
                            // example, "120" gives 120 and is saved, while "400" or "12a" leaves
                            // -1, which is still sent.
                            if (!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result)) {
                                int writtenBPM = Integer.parseInt(result);
                                if (writtenBPM >= 20 && writtenBPM <= 320) {
                                    mManualBPM = writtenBPM;
                                }
                            }
                            // manual mode, validate the result of the text field against the min and max bpm.
                            if (mManualBPM > 0) {
                                // save the manual bpm to shared prefs

                                sp.edit().putInt("bpm_written", mManualBPM).apply();

                            }
                        }

                        // The result carries the adapter's selected descriptions under import_ids
                        // and the BPM, where -1 stands for automatic or rejected input. The
                        // activity then finishes.
                        Intent intent = new Intent();
                        ArrayList<ImportMediaDesc> mediaDescs = importMediaAdapter.getImportMediaDescs();

                        intent.putParcelableArrayListExtra("import_ids", mediaDescs);
                        intent.putExtra("bpm", mManualBPM);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();

                    }
                });

                // The dialog opens with the stored mode (default 0, automatic) and value (default
                // 120).
                int bpmChoice = sp.getInt("bpm_import_mode", 0);
                int bpmValue = sp.getInt("bpm_written", 120);

                bpmChoiceGroup.check(bpmChoice == 0 ? R.id.radio_automatic_bpm : R.id.radio_manual_bpm);
                bpmChoiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any checked id other than the automatic one counts as manual. The choice
                        // is stored at once, so it persists even if the dialog is cancelled.
                        boolean isManual = checkedId == R.id.radio_automatic_bpm ? false : true;
                        sp.edit().putInt("bpm_import_mode", isManual ? 1 : 0).apply();
                        bpmEdit.setEnabled(isManual);
                    }
                });

                // The field always shows the stored value but is editable only in manual mode.
                bpmEdit.setEnabled(bpmChoice == 1);
                bpmEdit.setText(String.valueOf(bpmValue));

                builder.show();


            }
            // The import action is consumed here, and all other ids go to the superclass.
            return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void setRecyclerAdapter(RecyclerViewAdapter<?> adapter) {
        super.setRecyclerAdapter(adapter);
        // Keeps a typed reference to the same adapter the base class holds. This assumes every
        // adapter passed in is an ImportMediaAdapter.
        importMediaAdapter = (ImportMediaAdapter) adapter;
    }

    @Override
    protected void onRecyclerItemClick(@NonNull RecyclerView.ViewHolder holder, int adapterPosition, View view) {
        // Reads the file path and title from the clicked row and toggles that track, keyed by item
        // id. It records whether search had focus before the menu rebuild that refreshes the
        // import item.
        Cursor mCursor = importMediaAdapter.getCursorAtAdapterPosition(adapterPosition);

        ImportMediaDesc mediaDesc = new ImportMediaDesc();
        mediaDesc.filePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        mediaDesc.displayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        importMediaAdapter.changeImportIdState(importMediaAdapter.getItemId(adapterPosition), mediaDesc, holder);
        invalidatingMenu = true;
        searchViewWasFocused = searchView != null && searchView.hasFocus();
        getActivity().invalidateOptionsMenu();
    }


}
