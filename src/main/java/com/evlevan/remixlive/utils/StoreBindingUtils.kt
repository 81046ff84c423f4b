package com.evlevan.remixlive.utils

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evlevan.common.objects.InAppDesc
import com.evlevan.common.database.PacksManager
import com.evlevan.remixlive.adapters.StorePackHolder
import com.evlevan.remixlive.billing.RemixliveBillingController

/**
 * Fills the store's product views from an InAppDesc.
 */
object StoreBindingUtils {

    /**
     * Binds a pack card: artwork (named by the pack's title for accessibility), owned check,
     * the progress of a running download, and the preview button's playing state.
     */
    @JvmStatic
    fun onBindPack(holder: StorePackHolder, inAppDesc: InAppDesc, currentPreviewingProductId: String?) {
        holder.inAppDesc = inAppDesc
        holder.logoImageView.contentDescription = inAppDesc.title
        Glide.with(holder.itemView).load(inAppDesc.logoURLStr).into(holder.logoImageView)
        holder.checkView.visibility =
            if (inAppDesc.isLocalOwned || RemixliveBillingController.isInappOwned(inAppDesc)) View.VISIBLE else View.GONE
        val progress = PacksManager.getInstance(holder.itemView.context).getCurrentDownloadProgress(inAppDesc.sku)
        holder.downloadProgressBar.visibility = if (progress >= 0) View.VISIBLE else View.GONE
        if (progress >= 0) holder.downloadProgressBar.progress = progress
        holder.playBtn.isSelected = inAppDesc.sku == currentPreviewingProductId
    }

    /**
     * Lays the overlay images listed in overlayUrls (comma separated) over the view anchorId, in
     * parent from index on, and keeps them in imageViews.
     */
    fun parseAndDisplayOverlay(parent: ViewGroup, anchorId: Int, overlayUrls: String?, imageViews: MutableList<ImageView>, index: Int) {
        val anchor = parent.findViewById<View>(anchorId) ?: return
        overlayUrls?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEachIndexed { i, url ->
            val imageView = ImageView(parent.context)
            imageView.layoutParams = ViewGroup.LayoutParams(anchor.layoutParams)
            imageView.id = View.generateViewId()
            parent.addView(imageView, index + i)
            Glide.with(imageView).load(url).into(imageView)
            imageViews.add(imageView)
        }
    }
}
