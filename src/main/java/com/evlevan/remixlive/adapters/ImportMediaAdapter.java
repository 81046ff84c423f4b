/*
 * Lists audio rows from a cursor, each with a title and a check box, and keeps the checked rows in
 * a map keyed by item id. changeImportIdState toggles an id in that map and updates the tapped
 * holder's box at once. onBindViewHolder restores each box from the map, so checks survive row
 * recycling and scrolling. getImportMediaDescs returns a new list of the checked items each time
 * it is called.
 */
package com.evlevan.remixlive.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.objects.ImportMediaDesc;
import com.evlevan.remixlive.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The device's audio files (MediaStore rows), each with a check box; the checked ones, in the order
 * they were checked, are the files to import.
 */
public final class ImportMediaAdapter extends RecyclerViewAdapter<ImportMediaAdapter.ViewHolder> {

    /**
     * LinkedHashMap keeps the order in which ids were put, and getImportMediaDescs returns them in
     * that order. Unchecking a row and checking it again moves it to the end: checking ids 5 and
     * 7, then toggling 5 twice, gives 7, 5.
     */
    private final LinkedHashMap<Long, ImportMediaDesc> checkedMedia = new LinkedHashMap<>();

    public ImportMediaAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public int getNumTracksChecked() {
        return checkedMedia.size();
    }

    public ArrayList<ImportMediaDesc> getImportMediaDescs() {
        return new ArrayList<>(checkedMedia.values());
    }

    /** Checks the track of this row id, or unchecks it when it was checked. */
    public void changeImportIdState(long id, ImportMediaDesc mediaDesc, RecyclerView.ViewHolder holder) {
        // remove returns null when the id was absent, so this single call unchecks a checked id
        // and also signals that an unchecked one must be added.
        if (checkedMedia.remove(id) == null) {
            checkedMedia.put(id, mediaDesc);
        }
        ((ViewHolder) holder).checkBox.setChecked(checkedMedia.containsKey(id));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_import_media, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Cursor cursor = getCursorAtAdapterPosition(position);
        if (cursor == null) return;
        holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        // The box state is looked up by getItemId, so the id passed to changeImportIdState has to
        // be the same item id for the row to show as checked.
        holder.checkBox.setChecked(checkedMedia.containsKey(getItemId(position)));
    }

    static final class ViewHolder extends ClickableViewHolder {
        final TextView title;
        final CheckBox checkBox;

        ViewHolder(View itemView, OnViewHolderClickListener listener) {
            super(itemView, listener);
            title = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.checkbox_select);
        }
    }
}
