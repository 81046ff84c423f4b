/*
 * Shows a list of InAppDesc products as logo tiles loaded with Glide, and sends each tap to the
 * OnInappClickListener given at construction. setInapps replaces the whole list, and a previewing
 * sku is stored alongside it. Both setters call notifyDataSetChanged, so every visible row rebinds
 * after either one changes.
 */
package com.evlevan.remixlive;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.remixlive.utils.OnInappClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The packs suggested on a pack's details screen (card_suggest_pack_item): a click reports the
 * pack to the listener. It keeps the sku of the suggestion previewing, if any.
 */
public final class SuggestsPacksAdapter extends RecyclerView.Adapter<SuggestsPacksAdapter.SuggestHolder> {

	private final OnInappClickListener listener;
	/**
	 * Starts empty so getItemCount returns 0 before setInapps is called. setInapps stores the
	 * caller's list itself, not a copy.
	 */
	private List<InAppDesc> inapps = new ArrayList<>();
	private String currentProductIdPreviewing;

	public SuggestsPacksAdapter(OnInappClickListener listener) {
		this.listener = listener;
	}

	public void setInapps(List<InAppDesc> inapps) {
		this.inapps = inapps;
		notifyDataSetChanged();
	}

	public String getCurrentProductIdPreviewing() {
		return currentProductIdPreviewing;
	}

	public void setCurrentProductIdPreviewing(String sku) {
		currentProductIdPreviewing = sku;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public SuggestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new SuggestHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_suggest_pack_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull SuggestHolder holder, int position) {
		final InAppDesc desc = inapps.get(position);
		holder.logo.setContentDescription(desc.title);
		Glide.with(holder.itemView).load(desc.logoURLStr).into(holder.logo);
		// The position is read from getBindingAdapterPosition when the tap happens, not taken from
		// the bound position, so it follows moves made since binding. It is
		// RecyclerView.NO_POSITION (-1) if the row has been removed.
		holder.itemView.setOnClickListener(v -> listener.onSectionItemClick(v, desc, holder.getBindingAdapterPosition()));
	}

	@Override
	public int getItemCount() {
		return inapps.size();
	}

	static final class SuggestHolder extends RecyclerView.ViewHolder {
		final ImageView logo;

		SuggestHolder(View itemView) {
			super(itemView);
			logo = itemView.findViewById(R.id.inapp_logo);
		}
	}
}
