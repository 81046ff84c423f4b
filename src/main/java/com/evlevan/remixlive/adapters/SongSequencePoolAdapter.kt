/*
 * Lists PoolInfo entries as numbered track rows and reports a tap to OnPoolInfoClickListener with
 * the row's current position and its entry. The selected row is set from outside through
 * setSelectedIndex, which rebinds only the previous and new rows instead of the whole list.
 */
package com.evlevan.remixlive.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevan.common.controllers.PackController
import com.evlevan.remixlive.R
import com.evlevan.remixlive.viewmodels.PoolInfo

interface OnPoolInfoClickListener {
    fun onPoolInfoClick(position: Int, poolInfo: PoolInfo)
}

/** The pool's columns, one row each ("Track n"); the row last clicked is selected. */
class SongSequencePoolAdapter(private val listener: OnPoolInfoClickListener) :
    RecyclerView.Adapter<SongSequencePoolAdapter.ViewHolder>() {

    private var poolInfos: List<PoolInfo> = emptyList()
    /**
     * -1 means no row is selected. setSelectedIndex skips the notify for any negative index.
     */
    private var selectedIndex = -1

    fun setPoolInfos(infos: List<PoolInfo>) {
        poolInfos = infos
        notifyDataSetChanged()
    }

    fun setSelectedIndex(index: Int) {
        val previous = selectedIndex
        selectedIndex = index
        if (previous >= 0) notifyItemChanged(previous)
        if (index >= 0) notifyItemChanged(index)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.pool_name_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_song_sequence_pool, parent, false))

    override fun getItemCount() = poolInfos.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = poolInfos[position]
        // Loop-grid entries are numbered by their column index; the others are offset by half the
        // item count. For example, with 8 entries a non-loop entry at column 1 gives 8 / 2 + 1 =
        // 5, shown as "Track 6".
        val trackNumber = if (info.gridType == PackController.GRID_LOOP_TYPE) info.colIdx else itemCount / 2 + info.colIdx
        holder.name.text = holder.itemView.context.getString(R.string.track_number, (trackNumber + 1).toString())
        holder.itemView.isSelected = position == selectedIndex
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            // The position is read when the tap happens. NO_POSITION is ignored, so a row removed
            // before the tap reports nothing.
            if (pos != RecyclerView.NO_POSITION) listener.onPoolInfoClick(pos, poolInfos[pos])
        }
    }
}
