/*
 * Runs the song screen on top of SongSequenceViewModel, which holds the song and takes every edit.
 * The view model's LiveData and observables drive the block container, the play and stop state and
 * the pool. Touches on the rule, drops of pool tracks and block edits are converted here from
 * pixels to beats and ticks, using the container's width and the song's length in beats. Block
 * edits are previewed in the views during the drag and sent to the view model only when finalized.
 * Pool pages live in the child fragment manager, under one back stack name, so they can be removed
 * together.
 */
package com.evlevan.remixlive.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.DragEvent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.evlevan.common.utils.ColorUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.databinding.FragmentSongSequenceBinding
import com.evlevan.remixlive.viewmodels.SongSequenceViewModel
import com.evlevan.remixlive.widget.NoteViewEventListener
import com.evlevan.remixlive.widget.SongSequenceNoteViewBase
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The song screen: the song's tracks and their blocks on the timeline, the pool of tracks beside
 * it (while browsing), the toolbar's transport, loop, undo/redo and edits, and the export.
 */
class SongSequenceFragment : Fragment(), CollectionNavigationDelegate, NoteViewEventListener {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that span
     * throws.
     */
    private var _binding: FragmentSongSequenceBinding? = null
    val binding: FragmentSongSequenceBinding
        get() = _binding!!

    /**
     * Obtained from ViewModelProvider(this), so it outlives view recreation and keeps the song
     * across it.
     */
    lateinit var viewModel: SongSequenceViewModel
        private set

    /**
     * Beat where the current stroke on the rule began, truncated to a whole beat.
     */
    private var loopTouchStartBeat = 0f

    private val browsedCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            showPool((sender as ObservableBoolean).get())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this)[SongSequenceViewModel::class.java]
        _binding = FragmentSongSequenceBinding.inflate(inflater, container, false)
        // Lets the layout's LiveData bindings update with the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = binding.songSequenceContainer
        container.onNoteViewEventListener = this
        viewModel.updatedSongEvents.observe(viewLifecycleOwner) { container.refreshUpdatedNotes(it) }
        viewModel.isPlaying.observe(viewLifecycleOwner) { playing ->
            binding.setPlayOn(playing)
            binding.setStopOn(!playing)
        }
        // Shows or removes the pool whenever the browsed flag changes.
        viewModel.songSequenceBrowsed.addOnPropertyChangedCallback(browsedCallback)
        // The song's beats share the container's width, its tracks' rows its height.
        container.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            val beatSize = (right - left).toFloat() / viewModel.songSequenceLengthInBeats.get()
            if (binding.songSequenceContainer.beatSize != beatSize) binding.setBeatSize(beatSize)
            // One track row is a 2 * numCols share of the height, the same split addTrackRows uses
            // for the headers.
            container.currentNoteHeight = (bottom - top) / (2 * resources.getInteger(R.integer.numCols))
        }
        container.setOnDragListener { _, event -> onDrag(event) }
        binding.songSequenceTimelineRule.setOnTouchListener { _, event -> onRuleTouch(event) }
        binding.toolbar.songSequenceShare.setOnClickListener { showExport() }
        // Built once per view, matching the 2 * numCols rows the blocks use.
        addTrackRows()
    }

    /** One row header a track of the song, beside its blocks (rows of equal height): the loop grid's, then the sequence grid's. */
    private fun addTrackRows() {
        val rows = binding.songSequenceColumnRuleLayout
        rows.orientation = LinearLayout.VERTICAL
        val numCols = resources.getInteger(R.integer.numCols)
        for (track in 0 until 2 * numCols) {
            rows.addView(TextView(requireContext()).apply {
                text = getString(R.string.track_number, (track + 1).toString())
                gravity = Gravity.CENTER_VERTICAL
                // The first numCols headers take their pad column's active colour; the rest are
                // white.
                setTextColor(if (track < numCols) ColorUtils.getPadActiveColor(ColorUtils.getColorIDForCol(track)) else Color.WHITE)
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f))
        }
    }

    override fun onDestroyView() {
        // The callback was added in onViewCreated on a view model that outlives the view; without
        // this, each new view would add another one.
        viewModel.songSequenceBrowsed.removeOnPropertyChangedCallback(browsedCallback)
        _binding = null
        super.onDestroyView()
    }

    private fun beatAt(x: Float): Float {
        val width = binding.songSequenceContainer.width
        // Before layout the width is 0, which would divide by zero; every position maps to beat 0
        // then.
        if (width <= 0) return 0f
        // Positions left of the container clamp to beat 0.
        return (x / width * viewModel.songSequenceLengthInBeats.get()).coerceAtLeast(0f)
    }

    private fun ticksFor(pixels: Int): Int {
        val width = binding.songSequenceContainer.width
        if (width <= 0) return 0
        // Snaps to whole beats: 100 px on an 800 px container of a 16-beat song is 2 beats, so 2 *
        // TICKS_PER_BEAT ticks; 20 px is 0.4 beats, which rounds to 0 ticks.
        val beats = (pixels.toFloat() / width * viewModel.songSequenceLengthInBeats.get()).roundToInt()
        return beats * SongSequenceViewModel.TICKS_PER_BEAT.toInt()
    }

    /** A pool track dropped on the song: a block of its pad at the beat under the drop. */
    private fun onDrag(event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED ->
                return event.clipDescription?.label?.toString()?.startsWith("pad_clip_drag") == true
            DragEvent.ACTION_DROP -> {
                // A drop without an intent on its first item is refused.
                val intent = event.clipData?.getItemAt(0)?.intent ?: return false
                onTrackDropped(intent, event.x)
            }
        }
        return true
    }

    /** Adds the dragged track (the clip's intent: playerIdx and numBeats) to the song at x. */
    fun onTrackDropped(intent: Intent, x: Float) {
        val playerIdx = intent.getIntExtra("playerIdx", -1)
        if (playerIdx < 0) return
        // Truncated to a whole beat: x = 130 on an 800 px, 16-beat container is beat 2.6, so the
        // block starts at beat 2.
        val beat = beatAt(x).toInt().toFloat()
        // A missing numBeats defaults to 4, and the length is at least 1 beat.
        viewModel.addTrackToSong(playerIdx, beat, max(1, intent.getIntExtra("numBeats", 4)))
    }

    /** A stroke along the timeline's rule sets the loop range over the beats it covers. */
    private fun onRuleTouch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // The start beat is truncated while the end beat below is rounded: a stroke from beat
            // 2.7 to 5.4 sets the loop from 2 to 5.
            MotionEvent.ACTION_DOWN -> loopTouchStartBeat = beatAt(event.x).toInt().toFloat()
            MotionEvent.ACTION_UP -> {
                val endBeat = beatAt(event.x).roundToInt().toFloat()
                // A tap, or a stroke ending on its own start beat, leaves the loop unchanged.
                if (endBeat != loopTouchStartBeat) {
                    // min and max let a stroke run right to left.
                    viewModel.setLoopRange(min(loopTouchStartBeat, endBeat), max(loopTouchStartBeat, endBeat))
                }
            }
        }
        return true
    }

    // NoteViewEventListener: a click selects a block, a drag of a selected one moves or resizes it.

    override fun noteViewClicked(noteView: SongSequenceNoteViewBase) {
        // Each click toggles the selection, in both the view and the view model.
        val selected = !noteView.isSelected
        noteView.isSelected = selected
        viewModel.selectNote(noteView.noteItem.id, selected)
        // A newly selected block is drawn above the blocks it overlaps.
        if (selected) binding.songSequenceContainer.pushNoteViewToFront(noteView)
    }

    override fun onNoteViewMoved(noteView: SongSequenceNoteViewBase, deltaPix: Int, rawX: Float) {
        val delta = ticksFor(deltaPix)
        // A move keeps the block's length but never starts before tick 0: a 4-beat block dragged
        // left past the start still ends 4 beats after tick 0.
        noteView.tempEditedEventStart = max(0, noteView.noteItem.eventStart + delta)
        noteView.tempEditedEventEnd = noteView.tempEditedEventStart!! + noteView.noteItem.eventEnd - noteView.noteItem.eventStart
        binding.songSequenceContainer.requestLayout()
    }

    override fun onNoteViewStartExtend(noteView: SongSequenceNoteViewBase, deltaPix: Int, rawX: Float) {
        val start = noteView.noteItem.eventStart + ticksFor(deltaPix)
        // The start may not go below 0 or reach the end, so a block is at least 1 tick long.
        noteView.tempEditedEventStart = start.coerceIn(0, noteView.noteItem.eventEnd - 1)
        binding.songSequenceContainer.requestLayout()
    }

    override fun onNoteViewEndExtend(noteView: SongSequenceNoteViewBase, deltaPix: Int, rawX: Float) {
        val end = noteView.noteItem.eventEnd + ticksFor(deltaPix)
        // The end stays at least 1 tick after the start.
        noteView.tempEditedEventEnd = max(noteView.noteItem.eventStart + 1, end)
        binding.songSequenceContainer.requestLayout()
    }

    override fun onNoteEditFinalized(noteView: SongSequenceNoteViewBase) {
        val note = noteView.noteItem
        // A missing temporary edit counts as no change on that side.
        val startDelta = (noteView.tempEditedEventStart ?: note.eventStart) - note.eventStart
        val endDelta = (noteView.tempEditedEventEnd ?: note.eventEnd) - note.eventEnd
        val ticksPerBeat = SongSequenceViewModel.TICKS_PER_BEAT
        when {
            // Equal deltas mean a move; this includes a move clamped at tick 0 and a finalize with
            // no change (a move by 0).
            startDelta == endDelta -> viewModel.moveSelectedNotes(startDelta / ticksPerBeat)
            // Only the start changed: a start extend. Any other case is treated as an end resize
            // and sends only the end delta.
            endDelta == 0 -> viewModel.moveSelectedNotesStart(startDelta / ticksPerBeat)
            else -> viewModel.resizeSelectedNotes(endDelta / ticksPerBeat)
        }
    }

    // The pool pages, in the screen's fragment_container.

    private fun showPool(show: Boolean) {
        val fragments = childFragmentManager
        if (!show) {
            // Pops every pool page added by onNavigateTo.
            fragments.popBackStack(POOL_BACK_STACK, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // The pool page itself was added without a back stack entry, so it has to be removed
            // directly.
            fragments.findFragmentById(R.id.fragment_container)?.let { fragments.beginTransaction().remove(it).commit() }
            return
        }
        val pool = SongSequencePoolFragment()
        pool.setNavigationDelegate(this)
        // Replaced without a back stack entry, so Back does not undo the opening of the pool.
        fragments.beginTransaction().replace(R.id.fragment_container, pool).commit()
    }

    override fun onNavigateTo(from: Fragment, containerViewId: Int, actionId: Int, args: Bundle?) {
        // Only the pool column and sample detail actions open a page; any other action is ignored.
        val page: Fragment = when (actionId) {
            R.id.action_go_to_pool_column -> SongSequencePoolTrackFragment()
            // A pool track's sample: the library's details page, in its pool context.
            R.id.action_go_to_sample_detail -> SamplesLibrarySampleDetailFragment()
            else -> return
        }
        page.arguments = args
        (page as CollectionDelegatedNavigation).setNavigationDelegate(this)
        // Each page is pushed under POOL_BACK_STACK, so onTabletFocusUp goes back one page and
        // showPool(false) removes them all.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, page)
            .addToBackStack(POOL_BACK_STACK)
            .commit()
    }

    override fun onTabletFocusUp(from: Fragment, containerViewId: Int) {
        childFragmentManager.popBackStack()
    }

    /** The export sheet, which renders the song of the loaded project. */
    private fun showExport() {
        OfflineRenderBottomSheetFragment().show(childFragmentManager, OfflineRenderBottomSheetFragment.TAG)
    }

    companion object {
        const val TAG = "SongSequence"
        private const val POOL_BACK_STACK = "pool"
    }
}
