package com.evlevan.remixlive.utils;

import android.view.View;

import com.evlevan.common.objects.InAppDesc;

/**
 * Told when a product card of a store list is clicked: v is the clicked view (the card, or its
 * preview button R.id.preview_play), position the product's index in the list.
 */
public interface OnInappClickListener {
	void onSectionItemClick(View v, InAppDesc inAppDesc, int position);
}
