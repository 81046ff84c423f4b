package com.evlevan.remixlive.adapters;

/**
 * A user collection's row got a new, non-empty name.
 */
public interface OnTagNameChangedListener {
    void onTagNameChanged(UserCollectionsEditAdapter.ViewHolder viewHolder, int position, String name);
}
