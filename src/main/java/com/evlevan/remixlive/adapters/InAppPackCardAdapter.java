/*
 * Fills one RecyclerView with header rows, global genre cards and pack cards. getItemViewType
 * picks a row kind from the position and the filtered flag. getContentPosition turns a row
 * position into an index in globalGenreDescs or inApps. getItemCount and setDownloadFinished use
 * the same header offset: three rows when genres exist, two when they do not. Stable IDs come from
 * getItemId. Pack holders register with PacksManager as download listeners while attached and
 * unregister when detached.
 */
package com.evlevan.remixlive.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.evlevan.common.adapters.holders.ClickableViewHolder;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.database.PacksManager;
import com.evlevan.common.objects.GenreFont;
import com.evlevan.common.objects.GlobalGenreDesc;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.utils.Utils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.adapters.holders.InAppHolder;
import com.evlevan.remixlive.utils.OnInappClickListener;
import com.evlevan.remixlive.utils.StoreBindingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that can display GlobalGenre and inApp pack in a RecyclerView
 * Using {@link #getContentPosition(int) getContentPosition} and
 * {@link #getItemViewType(int) getItemViewTypeAt}
 * <p>
 * Cards are layed out as this :
 * <p>
 * First RowViewType is not a visible cell, it's there to properly set size of the header
 * sections (filter category, sort category)
 * <p>
 * Second RowViewType is a header "GENRES" (or "ALL PACKS" when there is no genre), followed
 * by the global genres list.
 * <p>
 * Then comes a visible RowViewType : "ALL PACKS", followed by the packs.
 * <p>
 * When filtered, only the packs are displayed.
 */
public final class InAppPackCardAdapter extends RecyclerView.Adapter {

	/**
	 * These view-type values are resource IDs, so each row kind gets its own type value.
	 */
	public static final int CONTENT_HEADER_SECTIONS = R.id.media_section_header;
	public static final int CONTENT_HEADER_GENRES = R.id.media_header_genres;
	public static final int CONTENT_HEADER_VIEW = R.id.media_header;
	public static final int CONTENT_GENRES_VIEW = R.id.media_genres;
	public static final int CONTENT_ITEM_VIEW = R.id.media_content;

	/**
	 * A single existing view that is reused as the first row instead of being inflated.
	 */
	private final ViewGroup headerSections;
	private OnCardClickListener onCardClickListener;
	/**
	 * -1 leaves the inflated height alone in onCreateViewHolder. Only positive values are applied
	 * there and when binding.
	 */
	private int heightToApply = -1;
	protected GenreFont genreFont;

	/**
	 * SKUs at the same indexes as inApps, used to find a pack's index from its SKU.
	 */
	List<String> skus = new ArrayList<>();
	protected List<InAppDesc> inApps = new ArrayList<>();
	protected List<GlobalGenreDesc> globalGenreDescs = new ArrayList<>();

	private List<InAppDesc> bundlePackDescs;

	/**
	 * When true, every row is a pack and a row position equals its inApps index.
	 */
	private boolean isFiltered = false;

	public InAppPackCardAdapter(List<InAppDesc> inApps, ViewGroup headerSections, OnCardClickListener onCardClickListener) {
		this.headerSections = headerSections;
		if (inApps != null) {
			this.inApps = inApps;
			computeSkuKeys();
		}
		// Stable IDs are taken from getItemId.
		setHasStableIds(true);
		this.onCardClickListener = onCardClickListener;
	}

	public void setFont(GenreFont genreFont) {
		this.genreFont = genreFont;
	}

	/**
	 * A null list makes getItemCount return 0, and the SKU list is then left as it was.
	 */
	public void setInApps(List<InAppDesc> inApps, boolean isFiltered) {
		this.inApps = inApps;
		if (inApps != null) {
			computeSkuKeys();
		}
		this.isFiltered = isFiltered;
		notifyDataSetChanged();
	}

	/**
	 * Adding or removing genres changes the header count and shifts every pack row, so the whole
	 * list is refreshed.
	 */
	public void setGenres(List<GlobalGenreDesc> globalGenreDescs) {
		this.globalGenreDescs = globalGenreDescs;
		notifyDataSetChanged();
	}

	public void setBundlePackDesc(List<InAppDesc> inApps) {
		bundlePackDescs = inApps;
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder instanceof InAppHolder) {
			// Pairs with the unregister call on detach, so only holders on screen receive download
			// updates.
			PacksManager.getInstance(holder.itemView.getContext()).registerDownloadListener(((InAppHolder) holder));
		}
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof InAppHolder) {
			PacksManager.getInstance(holder.itemView.getContext()).unRegisterDownloadListener(((InAppHolder) holder));
		}
	}

	/**
	 * The three header rows get fixed IDs -1, -2 and -3. Genre rows get -4 minus their genre
	 * index, and pack rows use their index in inApps.
	 */
	@Override
	public long getItemId(int position) {
		// For example, with three genres the row at position 3 is genre index 1 and gets ID -4 - 1
		// = -5.
		switch (getItemViewType(position)) {
			case CONTENT_HEADER_GENRES:
				return -1;
			case CONTENT_HEADER_SECTIONS:
				return -2;
			case CONTENT_HEADER_VIEW:
				return -3;
			case CONTENT_GENRES_VIEW:
				return -4 - getContentPosition(position);
			case CONTENT_ITEM_VIEW:
				position = getContentPosition(position);
				break;
		}

		return position;
	}

	private void computeSkuKeys() {
		skus.clear();
		final int size = inApps.size();
		for (InAppDesc desc : inApps) {
			skus.add(desc.sku);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		switch (viewType) {
			case CONTENT_HEADER_SECTIONS:
				// A View can have only one parent, so the shared header view is detached before a
				// holder is built around it again.
				if (headerSections.getParent() != null) {
					((ViewGroup) headerSections.getParent()).removeView(headerSections);
				}
				return new HeaderSectionsHolder(headerSections);
			case CONTENT_HEADER_GENRES:
			// Both label headers use the same layout, and their text is set when bound.
			case CONTENT_HEADER_VIEW:
				view = inflater.inflate(R.layout.row_pack_label_header, parent, false);
				return new HeaderLabelLayout(view);
			case CONTENT_GENRES_VIEW:
				view = inflater.inflate(R.layout.card_genre_item, parent, false);
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				if (heightToApply > 0) {
					layoutParams.height = heightToApply;
				}

				if (genreFont != null) {
					TextView textView = view.findViewById(R.id.title);
					// getFont with a resource ID needs Oreo, and a negative fontRes means no
					// custom font.
					if (genreFont.fontRes >= 0 && Utils.hasOreo()) {
						textView.setTypeface(view.getContext().getResources().getFont(genreFont.fontRes));
					}
					textView.setTextSize(genreFont.fontSize);
					textView.setAllCaps(genreFont.uppercased);
					if (genreFont.hasShadow) {
						textView.setShadowLayer(4, 2, 2,
								view.getResources().getColor(R.color.BG_0));
					}
				}
				// The genre index is computed when the click happens, from the holder's position
				// at that time.
				return new GenreHolder(view, (holder, position, clickedView) -> {
					if (onCardClickListener != null) {
						int contentPos = getContentPosition(position);
						GlobalGenreDesc globalGenreDesc = globalGenreDescs.get(contentPos);
						onCardClickListener.onGenreClick(globalGenreDesc, contentPos);
					}
				});
			default:
				view = inflater.inflate(R.layout.card_pack_item, parent, false);
				layoutParams = view.getLayoutParams();
				if (heightToApply > 0) {
					layoutParams.height = heightToApply;
				}
				InAppHolder inAppHolder = new InAppHolder(view);
				inAppHolder.displayPrice = MobileServices.RemoteConfig.INSTANCE.getBoolean("store_displayPackPrice");

				// The holder receives the value of onInappClickListener at the moment it is
				// created.
				return new StorePackHolder(view, onInappClickListener);
		}
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
		switch (viewType) {
			// The sections row shows the external view as it is, so nothing is bound.
			case CONTENT_HEADER_SECTIONS:
				return;
			case CONTENT_HEADER_GENRES:
				TextView textView = ((TextView) holder.itemView);
				textView.setText(R.string.genres);
				return;
			case CONTENT_HEADER_VIEW:
				textView = ((TextView) holder.itemView);
				textView.setText(R.string.all_packs);
				return;
			case CONTENT_GENRES_VIEW:
				int globalGenrePosition = getContentPosition(position);
				final GlobalGenreDesc globalGenreDesc = globalGenreDescs.get(globalGenrePosition);
				GenreHolder genreHolder = (GenreHolder) holder;
				// Height is applied again on bind because this view may have been created before
				// setHeightToApply was called.
				if (heightToApply > 0) {
					layoutParams.height = heightToApply;
				}
				String title = globalGenreDesc.getGenreName();
				// For example, a genre named Techno holding 12 packs shows as "Techno(12)".
				if (genreFont != null && genreFont.displayContentCount) {
					title += "(" + globalGenreDesc.getNumPacksContained() + ")";
				}
				genreHolder.titleTextView.setText(title);
				final GenreHolder finalGenreHolder = genreHolder;
				// The custom target switches the image to CENTER_CROP only when the artwork
				// arrives.
				Glide.with(genreHolder.itemView)
						.load(globalGenreDesc.getArtworkRelativePath())
						.into(new ImageViewTarget<Drawable>(genreHolder.backgroundImageView) {
							@Override
							protected void setResource(Drawable resource) {
								finalGenreHolder.backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								setDrawable(resource);
							}
						});
				return;
			default:
				final StorePackHolder inAppHolder = (StorePackHolder) holder;
				int inAppPosition = getContentPosition(position);
				if (heightToApply > 0) {
					layoutParams.height = heightToApply;
				}
				final InAppDesc inAppDesc = inApps.get(inAppPosition);
				// The listener field is read at click time, while the pack and its index are
				// captured when the row is bound.
				inAppHolder.itemView.setOnClickListener(v -> {
					OnInappClickListener listener = onInappClickListener;
					if (listener != null) {
						listener.onSectionItemClick(v, inAppDesc, inAppPosition);
					}
				});
				StoreBindingUtils.onBindPack(inAppHolder, inAppDesc, currentPreviewingProductId);
		}
	}

	/**
	 * Example with three genres, unfiltered: row 0 is the sections header, row 1 the genres
	 * header, rows 2 to 4 the genres, row 5 "All packs", and row 6 maps to pack 6 - 3 - 3 = 0.
	 * With no genres, row 2 maps to pack 2 - 0 - 2 = 0. Header rows return the position unchanged.
	 */
	public int getContentPosition(int displayedPosition) {
		if (isFiltered) return displayedPosition;
		int numHeader = globalGenreDescs.size() > 0 ? 3 : 2;
		switch (getItemViewType(displayedPosition)) {
			case CONTENT_ITEM_VIEW:
				return displayedPosition - globalGenreDescs.size() - numHeader;
			case CONTENT_GENRES_VIEW:
				return displayedPosition - 2;
		}
		return displayedPosition;
	}

	/**
	 * Returns the pack's index in inApps, or -1 when the SKU is absent.
	 */
	public long getItemIdBySku(String sku) {
		return skus.indexOf(sku);
	}

	/**
	 * Read when pack holders are created and again on each pack click.
	 */
	public OnInappClickListener onInappClickListener;

	/**
	 * Passed to the pack binding for every pack row.
	 */
	public String currentPreviewingProductId = null;

	/**
	 * Sets the local flag of the pack with this SKU and notifies that pack's row. An empty
	 * list or an unknown SKU changes nothing.
	 */
	public void setDownloadFinished(String sku, boolean isLocal) {
		if (inApps != null && inApps.size() > 0) {
			int positionOfUpdatingInApps = skus.indexOf(sku);
			if (positionOfUpdatingInApps < 0) {
				return;
			}
			InAppDesc inAppDesc = inApps.get(positionOfUpdatingInApps);
			inAppDesc.isLocalOwned = isLocal;
			int adapterPosition = positionOfUpdatingInApps;
			if (!isFiltered) {
				// Converts the pack index to a row position. For example, with three genres, pack
				// 0 sits at 0 + 3 + 3 = 6, matching getItemViewType.
				adapterPosition += (globalGenreDescs.size() > 0 ? 3 : 2) + globalGenreDescs.size();
			}
			notifyItemChanged(adapterPosition);
		}
	}

	@Override
	public int getItemViewType(int originalPosition) {
		// When filtered, there are no header or genre rows.
		if (isFiltered) return CONTENT_ITEM_VIEW;
		if (originalPosition == 0) {
			return CONTENT_HEADER_SECTIONS;
		} else if (originalPosition == 1) {
			if (globalGenreDescs.size() > 0) {
				return CONTENT_HEADER_GENRES;
			}
			return CONTENT_HEADER_VIEW;
		} else if (originalPosition - 2 < globalGenreDescs.size()) {
			return CONTENT_GENRES_VIEW;
		} else if (originalPosition == 2 + globalGenreDescs.size() && globalGenreDescs.size() > 0) {
			return CONTENT_HEADER_VIEW;
		} else {
			return CONTENT_ITEM_VIEW;
		}
	}

	@Override
	public int getItemCount() {
		// A null pack list yields no rows at all, headers included.
		if (inApps == null) {
			return 0;
		}
		int numHeader = globalGenreDescs.size() > 0 ? 3 : 2;
		int numSize = inApps.size();
		if (!isFiltered) {
			numSize += numHeader + globalGenreDescs.size();
		}
		return numSize;
	}

	/**
	 * The full refresh rebinds visible rows so the new height reaches them, and only positive
	 * values are applied.
	 */
	public void setHeightToApply(int heightToApply) {
		this.heightToApply = heightToApply;
		notifyDataSetChanged();
	}

	private final static class HeaderSectionsHolder extends RecyclerView.ViewHolder {

		public HeaderSectionsHolder(View itemView) {
			super(itemView);
		}
	}

	private final static class HeaderLabelLayout extends RecyclerView.ViewHolder {

		public HeaderLabelLayout(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Click handling goes through ClickableViewHolder, which passes the holder's position to the
	 * lambda given in onCreateViewHolder.
	 */
	private final static class GenreHolder extends ClickableViewHolder{

		private final TextView titleTextView;
		private final ImageView backgroundImageView;


		public GenreHolder(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
			super(itemView, onViewHolderClickListener);
			backgroundImageView = itemView.findViewById(R.id.background_image_view);
			titleTextView = itemView.findViewById(R.id.title);
		}
	}

	/**
	 * onGenreClick is called when a genre card is clicked, with the genre's index in
	 * globalGenreDescs.
	 */
	public interface OnCardClickListener {
		void onPackClick(InAppDesc inAppDesc, RecyclerView.ViewHolder holder, int position);

		void onBundleClick(InAppDesc inAppDesc, int position);

		void onGenreClick(GlobalGenreDesc globalGenreDesc, int position);

		void onSearchLayoutCreated(View view);
	}
}
