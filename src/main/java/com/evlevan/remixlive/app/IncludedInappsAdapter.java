/*
 * Shows a list of InAppDesc as artwork cards loaded with Glide and forwards card taps to a
 * listener set later. It marks as selected the card whose preview video URL equals the one given
 * to setSelectedVideoUrl. Both setters redraw every row through notifyDataSetChanged.
 */
package com.evlevan.remixlive.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.remixlive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The products a feature or FX bundle includes, as artwork cards; the one whose video plays is
 * selected.
 */
final class IncludedInappsAdapter extends RecyclerView.Adapter<ClickableViewHolder> {

	private final LayoutInflater inflater;
	/**
	 * Starts empty, so getItemCount is 0 before the first setInappLogoPathList; the setter then
	 * keeps the caller's list by reference.
	 */
	private List<InAppDesc> inappLogoPathList = new ArrayList<>();
	private ClickableViewHolder.OnViewHolderClickListener listener;
	private String selectedVideoUrl;

	IncludedInappsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<InAppDesc> getInappLogoPathList() {
		return inappLogoPathList;
	}

	public void setInappLogoPathList(List<InAppDesc> inapps) {
		inappLogoPathList = inapps;
		notifyDataSetChanged();
	}

	public void setOnViewHolderClickListener(ClickableViewHolder.OnViewHolderClickListener listener) {
		this.listener = listener;
	}

	public void setSelectedVideoUrl(String videoUrl) {
		selectedVideoUrl = videoUrl;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ClickableViewHolder(inflater.inflate(R.layout.card_suggest_pack_item, parent, false),
				(vh, position, v) -> {
					if (listener != null) listener.onViewHolderClick(vh, position, v);
				});
	}

	@Override
	public void onBindViewHolder(@NonNull ClickableViewHolder holder, int position) {
		final InAppDesc desc = inappLogoPathList.get(position);
		final ImageView logo = holder.itemView.findViewById(R.id.inapp_logo);
		logo.setContentDescription(desc.title);
		Glide.with(logo).load(desc.logoURLStr).into(logo);
		// A null selected URL selects no card; every card whose previewVideoURLStr equals it is
		// selected.
		holder.itemView.setSelected(selectedVideoUrl != null && selectedVideoUrl.equals(desc.previewVideoURLStr));
	}

	@Override
	public int getItemCount() {
		return inappLogoPathList.size();
	}
}
