/*
 * Binds PadWrapperInfo rows through data binding, with one selected row and one row playing its
 * preview. padInfos and selectedIndex trigger rebinds through their setters. currentIndexPlaying
 * and previewProgress have no custom setter, so a caller changing them has to notify the affected
 * rows itself. Taps on the row and on its preview button go to the listener with the position read
 * at tap time.
 */
package com.evlevan.remixlive.adapters

import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.remixlive.databinding.ItemSongSequencePoolTrackBinding

interface OnPoolTrackClickListener {
    fun onPreviewClick(padWrapperInfo: PadWrapperInfo, position: Int)
    fun onItemClick(padWrapperInfo: PadWrapperInfo, position: Int)
    fun onItemDragTouch(point: Point?, viewUnder: View)
}

/** The tracks of a pool column, with their preview button and progress. */
class SongSequencePoolTrackAdapter(val listener: OnPoolTrackClickListener) :
    RecyclerView.Adapter<SongSequencePoolTrackAdapter.ViewHolder>() {

    var padInfos: List<PadWrapperInfo> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectedIndex = -1
        set(value) {
            val previous = field
            field = value
            // Only the old and new rows rebind, and a negative index on either side skips that
            // notify.
            if (previous >= 0) notifyItemChanged(previous)
            if (value >= 0) notifyItemChanged(value)
        }

    /** The row whose preview plays, -1 for none, and its progress in percent. */
    var currentIndexPlaying = -1
    var previewProgress = 0

    class ViewHolder(val binding: ItemSongSequencePoolTrackBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSongSequencePoolTrackBinding.inflate(LayoutInflater.from(parent.context), parent))

    override fun getItemCount() = padInfos.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val padInfo = padInfos[position]
        holder.binding.apply {
            this.padInfo = padInfo
            isPlaying = position == currentIndexPlaying
            // Every row other than the playing one shows 0, so a recycled holder does not keep
            // another row's progress.
            progress = if (position == currentIndexPlaying) previewProgress else 0
            root.isSelected = position == selectedIndex
            // The listener receives holder.bindingAdapterPosition as it is when tapped, so the
            // value follows any moves made since binding.
            samplePreviewBtn.setOnClickListener { listener.onPreviewClick(padInfo, holder.bindingAdapterPosition) }
            root.setOnClickListener { listener.onItemClick(padInfo, holder.bindingAdapterPosition) }
            // Applies the binding variables immediately rather than on the next frame, so the row
            // is measured and drawn with this position's data.
            executePendingBindings()
        }
    }
}
