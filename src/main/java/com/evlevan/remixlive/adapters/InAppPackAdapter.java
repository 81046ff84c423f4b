/*
 * Shows a vertical list of store packs and keeps a list of SKUs in the same order as the in-app
 * descriptors, so a SKU can be turned into a row position. The constructor and setInApps rebuild
 * that SKU list whenever the descriptor list changes. setDownloadFinished uses it to find a pack's
 * row, set its local flag and refresh only that row. For each row, onBindViewHolder chooses which
 * of the buy, download, progress and check views are shown. It bases this on ownership, discount,
 * local ownership and whether PacksManager has a download ID for the SKU. Click callbacks are
 * forwarded to the shared interaction listener.
 */
package com.evlevan.remixlive.adapters;

import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.evlevan.common.database.PacksManager;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.adapters.holders.InAppHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class InAppPackAdapter extends InAppAdapter {

    /**
     * Holds SKUs at the same indexes as inApps, so an index found here is also the pack's row
     * position.
     */
    List<String> skus = new ArrayList<>();

    public InAppPackAdapter(List<InAppDesc> inApps, InAppInteractionListener inAppInteractionListener) {
        super(inApps, inAppInteractionListener, InAppDesc.InAppType.PACK);
        if (inApps != null) {
            this.inApps = inApps;
            computeSkuKeys();
        }
    }

    @Override
    public void setInApps(List<InAppDesc> inApps) {
        super.setInApps(inApps);
        if (inApps != null) {
            computeSkuKeys();
        }
    }

    /**
     * Must run after every change to inApps, or SKU lookups would point at the wrong rows.
     */
    private void computeSkuKeys() {
        skus.clear();
        final int size = inApps.size();
        for (InAppDesc desc : inApps) {
            skus.add(desc.sku);
        }
    }

    @Override
    public void onBindViewHolder(final InAppHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final InAppDesc inAppDesc = inApps.get(position);
        holder.titleTextView.setText(inAppDesc.title);
        // Android N and later use the flags overload of fromHtml, and older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.descTextView.setText(Html.fromHtml(inAppDesc.desc,0));
        } else {
            holder.descTextView
                    .setText(Html.fromHtml(inAppDesc.desc));
        }
        // A packTypeID of 0 shows the loop label, and any other value shows the loop-and-drum
        // label.
        holder.packType.setText(inAppDesc.packTypeID == 0 ? R.string.loop : R.string.loop_drum);


        final long id = PacksManager.getInstance(holder.itemView.getContext()).getDownloadIDFromSku(inAppDesc.sku);

        // A non-negative download ID means a download for this SKU is in progress.
        holder.downloading = id >= 0;
        // A 100% discount counts as owned and is written back into the descriptor. For example,
        // with ownedByUser false and discount 100, the flag becomes true, the buy button hides,
        // and the download button shows unless a download is running or the pack is local.
        inAppDesc.ownedByUser = inAppDesc.ownedByUser || inAppDesc.discount == 100;
        boolean shouldShowBuyButton = (!inAppDesc.ownedByUser && !holder.downloading && !inAppDesc.isLocalOwned);

        // INVISIBLE keeps the button's space in the layout, and the discount label copies whatever
        // visibility the buy button gets.
        holder.buyBtn.setVisibility(shouldShowBuyButton ? View.VISIBLE : View.INVISIBLE);
        holder.discountTv.setVisibility(holder.buyBtn.getVisibility());
        holder.downloadBtn.setVisibility(((inAppDesc.ownedByUser && !holder.downloading && !inAppDesc.isLocalOwned) ? View.VISIBLE : View.GONE));
        holder.downloadProgressBar.setVisibility(((holder.downloading) ? View.VISIBLE : View.GONE));
        holder.downloadProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inAppInteractionListener != null) {
                    inAppInteractionListener.onCancellingDownloadInApp(inAppDesc);

                }
            }
        });
        holder.checkView.setVisibility(((inAppDesc.isLocalOwned ? View.VISIBLE : View.GONE)));
        // Resets the bar so a recycled holder does not show another pack's progress.
        if (!holder.downloading)
            holder.downloadProgressBar.setProgress(0);

        holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inAppInteractionListener != null) {
                    inAppInteractionListener.onDownloadingInApp(inAppDesc, holder.getAdapterPosition());
                }
                // Rebinds every row so the download state just started is picked up by the
                // PacksManager lookup.
                notifyDataSetChanged();
            }
        });


        // The playing state is captured when the row is bound and passed to the listener, so the
        // listener can tell a start from a stop.
        final boolean isPlaying = TextUtils.equals(currentPlayingInAppSku, inAppDesc.sku);
        holder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inAppInteractionListener != null) {
                    inAppInteractionListener.onPreviewingInApp(inAppDesc, isPlaying, holder.getAdapterPosition());
                }
            }
        });
        if (!isPlaying)
            holder.previewProgressBar.setProgress(0);
        holder.playBtn.setSelected(isPlaying);

        Picasso.get().load(Uri.parse(inAppDesc.logoURLStr)).into(holder.logoImageView);

    }

    /**
     * Does nothing when the list is empty or the SKU is unknown.
     */
    public void setDownloadFinished(String sku, boolean isLocal) {
        if (inApps != null && inApps.size() > 0) {
            int positionOfUpdatingInApps = skus.indexOf(sku);
            if (positionOfUpdatingInApps < 0)
                return;
            InAppDesc inAppDesc = inApps.get(positionOfUpdatingInApps);
            inAppDesc.isLocalOwned = isLocal;
            notifyItemChanged(positionOfUpdatingInApps);
        }
    }

    /**
     * Returns the pack's index in inApps, or -1 when the SKU is absent.
     */
    public long getItemIdBySku(String sku) {
        return skus.indexOf(sku);
    }
}
