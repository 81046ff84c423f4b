package com.evlevan.common.adapters.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder whose whole item view reports clicks, with the holder and its adapter position,
 * to one listener.
 */
public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public interface OnViewHolderClickListener {
		void onViewHolderClick(RecyclerView.ViewHolder vh, int position, View v);
	}

	protected OnViewHolderClickListener onViewHolderClickListener;

	public ClickableViewHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
		super(itemView);
		this.onViewHolderClickListener = onViewHolderClickListener;
		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (onViewHolderClickListener != null) {
			onViewHolderClickListener.onViewHolderClick(this, getAdapterPosition(), v);
		}
	}
}
