/*
 * Shows one extra row at adapter position 0, followed by one row per cursor row, with cursor
 * positions shifted by one through getCursorPosition. Row 0 has its own view type and the id -2,
 * and shows a label and a total that are both set from outside. Cursor rows show an instrument
 * icon, name and count taken from columns 0 and 1. Selection is a single id compared with
 * getItemId at every bind, so setSelectedID rebinds all rows.
 */
package com.evlevan.remixlive.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evlevan.common.adapters.RecyclerViewAdapter;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples.MediaType;
import com.evlevan.common.objects.Instrument;
import com.evlevan.common.utils.InstrumentUtils;
import com.evlevan.remixlive.R;

/**
 * The samples grouped by instrument (rows of instrumentId and sample count), after a first row of
 * all the samples. The selected row (an instrument id, -2 for all the samples, -1 for none) is
 * highlighted.
 */
public final class InstrumentsAdapter extends RecyclerViewAdapter<LibraryRowsAdapter.ViewHolder> {

    /**
     * Item id reported for row 0, so that selecting "all samples" is just setSelectedID with this
     * value.
     */
    private static final long ALL_SAMPLES_ID = -2;

    private int totalSamples = 0;
    private int mediaType = MediaType.Audio.ordinal();
    private long selectedID = -1;

    public InstrumentsAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public void setTotalSamples(int totalSamples) {
        this.totalSamples = totalSamples;
        notifyItemChanged(0);
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
        notifyItemChanged(0);
    }

    public long getSelectedID() {
        return selectedID;
    }

    public void setSelectedID(long selectedID) {
        this.selectedID = selectedID;
        notifyDataSetChanged();
    }

    @Override
    protected int getCursorPosition(int adapterPosition) {
        // Adapter position 1 reads cursor row 0, and so on. Position 0 maps to -1, which is why
        // getItemId and onBindViewHolder handle it before touching the cursor.
        return adapterPosition - 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A separate view type keeps row 0's holder from being recycled into cursor rows. The
        // resource id serves only as a distinct int.
        return position == 0 ? R.id.media_predefined_item : 0;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursorAtAdapterPosition(position);
        // Column 0 is the instrument id, read as an int and widened to long. A null cursor also
        // gives -2.
        return position == 0 || cursor == null ? ALL_SAMPLES_ID : cursor.getInt(0);
    }

    @Override
    public int getItemCount() {
        // The cursor's row count plus one for the first row. With no cursor the list is empty,
        // including the first row.
        return mCursor == null ? 0 : super.getItemCount() + 1;
    }

    @NonNull
    @Override
    public LibraryRowsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LibraryRowsAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_instrument, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull LibraryRowsAdapter.ViewHolder holder, int position) {
        holder.itemView.setSelected(getItemId(position) == selectedID);
        if (position == 0) {
            holder.icon.setImageDrawable(null);
            // Only this row reads mediaType and totalSamples, which is why their setters refresh
            // only position 0.
            holder.title.setText(mediaType == MediaType.Sequence.ordinal() ? R.string.sequences : R.string.all_samples);
            holder.count.setText(String.valueOf(totalSamples));
            return;
        }
        Cursor cursor = getCursorAtAdapterPosition(position);
        if (cursor == null) return;
        Instrument instrument = InstrumentUtils.getInstrumentFromInstrumentId(cursor.getInt(0));
        // An unknown instrument id, or an iconRes of 0 or less, clears the icon so a recycled
        // holder does not keep the previous row's image.
        if (instrument != null && instrument.iconRes > 0) {
            holder.icon.setImageResource(instrument.iconRes);
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(instrument != null ? instrument.nameRes : R.string.none);
        holder.count.setText(String.valueOf(cursor.getInt(1)));
    }
}
