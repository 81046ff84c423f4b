package com.evlevan.remixlive.utils

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evlevan.common.widgets.ContextualOptionsArrowView
import com.evlevan.remixlive.widget.SongSequenceSummary
import com.evlevan.remixlive.widget.SongSequencedDashedView
import com.evlevan.remixlive.widget.SortingImageView
import com.evlevan.remixlive.widget.SortingTextView

// The binding adapters that the song screen's and the samples list's bindings call.

fun displayVisible(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun displayVisibleGone(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

fun setSelected(view: View, selected: Boolean) {
    view.isSelected = selected
}

fun setEnabled(view: View, enabled: Boolean) {
    view.isEnabled = enabled
}

/** Scrolls the view with the song's notes to the timeline's horizontal scroll. */
fun setNotes(view: View, globalScrollX: Int) {
    view.scrollX = globalScrollX
}

/** Places the seek indicator at a position of the song (0..1) across the tracks, from its place to its parent's end. */
fun setSongSequenceNormalSeek(view: View, normalSeek: Float) {
    val parentWidth = (view.parent as? View)?.width ?: 0
    view.translationX = normalSeek * (parentWidth - view.left)
}

fun setMiddleArrowPosition(view: ContextualOptionsArrowView, position: Float) {
    view.middleArrowPosition = position
}

fun setTracksControlledByTimeline(view: SongSequencedDashedView, tracks: Array<Boolean>?) {
    view.tracksControlledByTimeline = tracks
}

fun onLoopActivated(view: SongSequenceSummary, activated: Boolean) {
    view.loopActivated = activated
}

fun setSort(view: SortingImageView, sorted: Boolean, descending: Boolean) = view.setSort(sorted, descending)

fun setSort(view: SortingTextView, sorted: Boolean, descending: Boolean) = view.setSort(sorted, descending)

/** Sizes a view to a fraction of its ConstraintLayout parent's width. */
fun setWidthPercent(view: View, percent: Float) {
    val params = view.layoutParams as ConstraintLayout.LayoutParams
    params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
    params.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT
    params.matchConstraintPercentWidth = percent
    view.layoutParams = params
}
