package com.evlevan.remixlive.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.remixlive.R;

/**
 * The rows of a samples library page (packs, samples, the root entries): one column of the cursor as
 * the title and, when named, another as the count. With an icon, a tap on it is reported with the
 * icon as the clicked view (a sample's preview).
 */
public final class LibraryRowsAdapter extends RecyclerViewAdapter<LibraryRowsAdapter.ViewHolder> {

    private final String titleColumn;
    @Nullable
    private final String countColumn;
    private final int iconRes;

    public LibraryRowsAdapter(Context context, Cursor cursor, String titleColumn, @Nullable String countColumn, int iconRes) {
        super(context, cursor);
        this.titleColumn = titleColumn;
        this.countColumn = countColumn;
        this.iconRes = iconRes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_instrument, parent, false), this);
        if (iconRes != 0) {
            holder.icon.setImageResource(iconRes);
            holder.icon.setOnClickListener(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Cursor cursor = getCursorAtAdapterPosition(position);
        if (cursor == null) return;
        holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow(titleColumn)));
        holder.count.setText(countColumn == null ? "" : cursor.getString(cursor.getColumnIndexOrThrow(countColumn)));
    }

    /** A row_instrument row: InstrumentsAdapter shows its rows in it too. */
    public static final class ViewHolder extends ClickableViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView count;

        ViewHolder(View itemView, OnViewHolderClickListener listener) {
            super(itemView, listener);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            count = itemView.findViewById(R.id.count);
        }
    }
}
