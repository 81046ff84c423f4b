package com.evlevan.remixlive.adapters;

import android.view.View;

import com.evlevan.remixlive.adapters.holders.InAppHolder;
import com.evlevan.remixlive.utils.OnInappClickListener;

/**
 * A pack card of the store lists: its preview button reports to the listener with the pack bound
 * by StoreBindingUtils.onBindPack.
 */
public class StorePackHolder extends InAppHolder {

	public StorePackHolder(View itemView, OnInappClickListener onInappClickListener) {
		super(itemView);
		playBtn.setOnClickListener(v -> {
			if (onInappClickListener != null && inAppDesc != null) {
				onInappClickListener.onSectionItemClick(v, inAppDesc, getBindingAdapterPosition());
			}
		});
	}
}
