package com.evlevan.common.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.adapters.holders.ClickableViewHolder;

/**
 * A recycler adapter over a cursor whose rows have an "_id" column (the stable item ids). Its holders
 * report clicks to the one item click listener.
 */
public abstract class RecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements ClickableViewHolder.OnViewHolderClickListener {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int adapterPosition, @Nullable View view);
    }

    protected final Context mContext;
    @Nullable
    protected Cursor mCursor;
    @Nullable
    private OnItemClickListener onItemClickListener;

    public RecyclerViewAdapter(Context context, @Nullable Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        setHasStableIds(true);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void onViewHolderClick(RecyclerView.ViewHolder vh, int position, View v) {
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClick(vh, position, v);
        }
    }

    /** The cursor row of an adapter position; rows placed before the cursor's shift it. */
    protected int getCursorPosition(int adapterPosition) {
        return adapterPosition;
    }

    /** The cursor moved to the row of this adapter position, or null when there is none. */
    @Nullable
    public Cursor getCursorAtAdapterPosition(int adapterPosition) {
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(getCursorPosition(adapterPosition))) {
            return null;
        }
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursorAtAdapterPosition(position);
        return cursor == null ? RecyclerView.NO_ID : cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public int getItemCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    /** Shows the new cursor; the old one is left to its loader. */
    public void changeCursor(@Nullable Cursor cursor) {
        if (cursor == mCursor) return;
        mCursor = cursor;
        notifyDataSetChanged();
    }
}
