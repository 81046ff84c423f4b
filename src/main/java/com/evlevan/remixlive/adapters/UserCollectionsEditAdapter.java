/*
 * Binds user collection rows from a cursor and keeps the edit state alongside them. That state is
 * a batch-edit flag, a set of selected collection ids, the count of selected samples, and a map of
 * how many of those samples each collection holds. Each setter replaces one piece and rebinds
 * every row, and changing batch mode also empties the selection. Holders forward taps on the
 * colour swatch and the menu button to the adapter's click handling. When the Done key is pressed
 * or the field loses focus, they report a renamed collection to OnTagNameChangedListener.
 */
package com.evlevan.remixlive.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.remixlive.databinding.RowUserCollectionBinding;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The user collections (rows of _id, name, color), each checked when all the selected samples are
 * in it. In batch edit mode rows are selected (for duplicate and delete) and their names can be
 * edited; an empty name is refused and the row keeps its name.
 */
public final class UserCollectionsEditAdapter extends RecyclerViewAdapter<UserCollectionsEditAdapter.ViewHolder> {

    private final OnTagNameChangedListener tagNameChangedListener;
    private boolean inBatchEditMode = false;
    /**
     * Holds item ids. getSelectedUserCollections returns this set itself, so a caller that changes
     * it must notify the adapter before rows show the change.
     */
    private final HashSet<Long> selectedUserCollections = new HashSet<>();
    private int totalSampleIdsSelected = 0;
    /**
     * setUserCollectionsContainingSamples replaces this map rather than merging into it. An id
     * missing from the map counts as holding none of the selected samples.
     */
    private Map<Long, Integer> userCollectionsContainingSamples = new HashMap<>();

    public UserCollectionsEditAdapter(Context context, OnTagNameChangedListener listener, Cursor cursor) {
        super(context, cursor);
        tagNameChangedListener = listener;
    }

    public boolean getInBatchEditMode() {
        return inBatchEditMode;
    }

    public void setInBatchEditMode(boolean inBatchEditMode) {
        this.inBatchEditMode = inBatchEditMode;
        // Entering or leaving batch mode always starts with no row selected.
        selectedUserCollections.clear();
        notifyDataSetChanged();
    }

    public HashSet<Long> getSelectedUserCollections() {
        return selectedUserCollections;
    }

    public void clearSelection() {
        selectedUserCollections.clear();
        notifyDataSetChanged();
    }

    public void setTotalSampleIdsSelected(int total) {
        totalSampleIdsSelected = total;
        notifyDataSetChanged();
    }

    /** For each user collection id, how many of the selected samples it holds. */
    public void setUserCollectionsContainingSamples(Map<Long, Integer> containing) {
        userCollectionsContainingSamples = containing;
        notifyDataSetChanged();
    }

    public boolean areAllSamplesLinkedToUserCollectionAt(int adapterPosition) {
        Integer count = userCollectionsContainingSamples.get(getItemId(adapterPosition));
        // A collection is checked when it holds at least as many samples as are selected, for
        // example 3 of 3. With 0 samples selected, any id present in the map is checked. An id
        // absent from the map never is.
        return count != null && count >= totalSampleIdsSelected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(RowUserCollectionBinding.inflate(LayoutInflater.from(mContext), parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Cursor cursor = getCursorAtAdapterPosition(position);
        if (cursor == null) return;
        long id = getItemId(position);
        // The cursor's name is stored in the holder so commitName can restore it when the text is
        // emptied, or compare the edited text against it.
        holder.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        holder.binding.userCollectionName.setText(holder.name);
        holder.binding.userCollectionName.setEnabled(inBatchEditMode);
        holder.binding.userCollectionColor.setBackgroundColor(cursor.getInt(cursor.getColumnIndexOrThrow("color")));
        holder.binding.linkedCheck.setChecked(areAllSamplesLinkedToUserCollectionAt(position));
        boolean selected = selectedUserCollections.contains(id);
        holder.binding.getRoot().setSelected(selected);
        holder.binding.checkboxSelect.setSelected(selected);
        holder.binding.checkboxSelect.setChecked(selected);
        // Outside batch mode the box is hidden. Its checked state still follows the selection set.
        holder.binding.checkboxSelect.setVisibility(inBatchEditMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Not static, so that commitName can reach the adapter's tagNameChangedListener.
     */
    public final class ViewHolder extends ClickableViewHolder {
        public final RowUserCollectionBinding binding;
        String name;

        ViewHolder(RowUserCollectionBinding binding, OnViewHolderClickListener listener) {
            super(binding.getRoot(), listener);
            this.binding = binding;
            binding.userCollectionColor.setOnClickListener(this);
            binding.itemMenuImageButton.setOnClickListener(this);
            binding.userCollectionName.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    commitName();
                }
                // Returning false leaves the Done action unconsumed, so the editor's default
                // handling still runs.
                return false;
            });
            binding.userCollectionName.setOnFocusChangeListener((v, hasFocus) -> {
                // Losing focus also commits, so an edit is kept even when the user leaves the
                // field without pressing Done.
                if (!hasFocus) commitName();
            });
        }

        private void commitName() {
            String newName = binding.userCollectionName.getText().toString();
            // NO_POSITION while the row is being removed or the data changed without a new layout;
            // a rename made at that moment is dropped.
            int position = getAdapterPosition();
            // An empty text puts the last bound name back and reports nothing. A name equal to the
            // bound one is not reported either.
            if (TextUtils.isEmpty(newName)) {
                binding.userCollectionName.setText(name);
            } else if (position != RecyclerView.NO_POSITION && !TextUtils.equals(newName, name)) {
                tagNameChangedListener.onTagNameChanged(this, position, newName);
            }
        }
    }
}
