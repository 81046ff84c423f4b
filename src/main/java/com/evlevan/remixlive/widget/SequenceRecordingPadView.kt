/*
 * Shows a sequence-recording pad as a grid with beats across and tracks down. Cells where a
 * recorded note starts are filled, and the rest are painted in a gray empty color, next to a clock
 * and a step drawable on the right. Setting sequencePlayerIdx attaches the view to a native
 * player, whose note-update callbacks reload noteItemArray and redraw. Beats and bpm come either
 * from preferences and the pack (setupEmptyPad) or from changed pad info (setupPadWithNewInfos),
 * and both paths reallocate hasEvents and rebuild the bpm/beats text. onDraw clears and refills
 * hasEvents on each pass, so it only marks cells already filled in the current frame.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.preference.PreferenceManager
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.evlevan.common.controllers.PackController
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.NoteItem
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.ColorUtils
import com.evlevan.remixlive.R

import java.util.Locale

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class SequenceRecordingPadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SequencePadView(context, attrs, defStyleAttr) {
    /**
     * Extra drawable state merged in onCreateDrawableState while isRecording is true, so
     * state-aware drawables of this view can react to recording.
     */
    private val STATE_RECORD_ON = intArrayOf(R.attr.state_record)
    /**
     * Index of the native player whose notes are shown, where -1 means none; changing it moves the
     * listener registration from the old player to the new one.
     */
    var sequencePlayerIdx = -1
        set(newPlayerIdx) {

            // Returning on an unchanged index keeps the three listeners from being registered
            // twice on the same player.
            if (newPlayerIdx == field)
                return

            // The old index must be unregistered before field is overwritten, since field is the
            // only place it is held.
            unregisterListeners(field)
            field = newPlayerIdx
            registerListeners(field)
            // A negative index only detaches listeners; the previously loaded noteItemArray stays
            // and is still drawn.
            if (field >= 0) {
                noteItemArray = RLEngine.instance?.getNoteItemArray(field, true)
                invalidate()
            }
        }

    private val sequencePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var currentProgress = 0f
    var noteItemArray: List<NoteItem>? = null
    /**
     * Scratch grid indexed [beat][track]. It is null until setupEmptyPad or a length change
     * allocates it, and onDraw draws no cells while it is null.
     */
    var hasEvents: Array<BooleanArray>? = null
    var beats: Int = 0
    var bpm: Int = 0

    val bpmAndBeatsTextPaint: TextPaint
    var bpmAndBeatsLayout: Layout? = null

    /**
     * The gap stays a float, so cell positions may fall between pixels. The paddings below are
     * rounded to whole pixels by adding 0.5 before truncating, so density 2.0 gives 4.
     */
    val separationBetweenEvents = 1f * resources.displayMetrics.density
    /**
     * innerPadding is reserved at the left, top and bottom of the grid, while endPadding is
     * reserved only at the right.
     */
    val innerPadding = (2f * resources.displayMetrics.density + 0.5f).toInt()
    val endPadding = (2f * resources.displayMetrics.density + 0.5f).toInt()
    val emptySequenceGridColor =
        ResourcesCompat.getColor(resources, R.color.remixlive_fill_gray_1, null)

    var recordRectF = RectF()
    var recordPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {

        // Small caption paint for the bpm/beats line, in white at alpha 0x48.
        bpmAndBeatsTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 10 * resources.displayMetrics.scaledDensity
            textAlign = Paint.Align.LEFT
            color = 0x48FFFFFF
        }

        // Overrides the size and alignment of the name paint inherited from SequencePadView.
        padNameTextPaint.apply {
            textSize = 12 * resources.displayMetrics.scaledDensity
            textAlign = Paint.Align.LEFT
        }

        sequencePaint.style = Paint.Style.FILL
        background =
            ResourcesCompat.getDrawable(getResources(), R.drawable.bg_sequence_record_pad_view, null)

        recordPaint.color = ResourcesCompat.getColor(resources, R.color.remixlive_record_red_2, null)
        recordPaint.strokeWidth = 1f * resources.displayMetrics.density
        recordPaint.style = Paint.Style.STROKE

    }


    /**
     * Rebuilt on each read from bpm and beats: the bpm label and the beats plural chosen for the
     * count, joined with spaces and uppercased in the default locale.
     */
    val bpmAndBeatsString: String
        get() =
            "$bpm ${context.getString(R.string.bpm)} ${context.resources.getQuantityString(
                R.plurals.beats_quantity,
                beats,
                beats
            )}".uppercase(Locale.getDefault())


    /**
     * Re-runs the empty-pad setup with no pad info, picking up the current seq_record_length
     * preference and pack bpm.
     */
    fun refreshEmptyPadState() {
        setupEmptyPad(null)
    }

    override fun setupEmptyPad(padWrapperInfo: PadWrapperInfo?) {
        super.setupEmptyPad(padWrapperInfo)

        if (width < 0)
            return

        // When no pack is loaded, nothing here runs, and beats, bpm and hasEvents keep their
        // previous values.
        PackController.instance?.packInfo?.let {

            beats = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("seq_record_length", 8)

            // Without an engine there is no track count to size the grid, so the rest of the setup
            // is skipped.
            val tracks = RLEngine.instance?.numTracks ?: return

            hasEvents = Array(beats) { BooleanArray(tracks) }
            // Pack bpm is rounded to a whole number, so 127.6 becomes 128; the value is 120 when
            // the pack has none.
            bpm = PackController.instance?.packInfo?.bpm?.roundToInt() ?: 120

            playModeId = 0
            padName = "Sequence*"

            // Keeps the clock's divisions matched to the number of beat columns in the grid.
            clockDrawable.setNumBeatsAndMaxStep(beats)

            // Both text layouts wrap at 65% of the view width, the same width used in
            // setupDrawableBounds and setupPadWithNewInfos.
            padNameTextLayout = checkTextLayoutIfNeeded(
                padNameTextLayout,
                padName,
                padNameTextPaint,
                true,
                (width * 0.65f).roundToInt(),
                Layout.Alignment.ALIGN_NORMAL
            )

            bpmAndBeatsLayout = checkTextLayoutIfNeeded(
                bpmAndBeatsLayout,
                bpmAndBeatsString,
                bpmAndBeatsTextPaint,
                true,
                (width * 0.65f).roundToInt(),
                Layout.Alignment.ALIGN_NORMAL
            )

            invalidate()
        }
    }

    /**
     * Reacts only to flags 5, 15 and 11; any other flag leaves the view unchanged.
     */
    override fun setupPadWithNewInfos(info: PadWrapperInfo, changedFlags: Set<Int>) {

        // 5: name changed
        if (changedFlags.contains(5)) {
            // Uppercases the current padName; the name in info itself is not read here.
            padName = padName.uppercase(Locale.US)
        }

        var needToRedrawGrid = false
        // 15: bpm changed
        if (changedFlags.contains(15)) {
            bpm = info.bpm.roundToInt()
            needToRedrawGrid = true
        }
        // 11: length changed
        if (changedFlags.contains(11)) {
            // Fractional lengths are rounded, and zero or negative results become 1, so this path
            // never leaves onDraw dividing by zero beats.
            beats = info.beats.roundToInt()
            beats = max(1, beats)

            // The grid is reallocated for the new length. With no engine the method returns before
            // rebuilding the text or redrawing.
            RLEngine.instance?.let { engine ->
                hasEvents = Array(beats) { BooleanArray(engine.numTracks) }
            } ?: return

            needToRedrawGrid = true
        }

        // Text layout needs a measured width; before the first layout, onSizeChanged builds the
        // text instead.
        if (needToRedrawGrid && width > 0) {
            bpmAndBeatsLayout = checkTextLayoutIfNeeded(
                bpmAndBeatsLayout,
                bpmAndBeatsString,
                bpmAndBeatsTextPaint,
                true,
                (width * 0.65f).roundToInt(),
                Layout.Alignment.ALIGN_NORMAL
            )

            invalidate()
        }
    }

    // Invoked by name from the native player listeners
    private fun onNoteSubSetUpdated(updateType: Int) {
        // The update type is ignored; every callback refetches the full note list for the current
        // sequencePlayerIdx.
        RLEngine.instance?.let {

            val result = it.getNoteItemArray(sequencePlayerIdx, true)
            // A null result keeps the previous notes rather than clearing the grid.
            if (result != null) {
                noteItemArray = result
                invalidate()
            }
        }
    }

    /**
     * Does not call super, so only this class's bounds setup runs on resize.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        setupDrawableBounds()
    }

    override fun setupDrawableBounds() {

        if (width == 0 || height == 0)
            return

        // The channels drawable spans 5% to 20% of the width, and its top and bottom reduce to 0
        // and height, so it covers the full height.
        val channelsDrawableRightEdge = width * 1f * 0.20f
        val channelsDrawableLeftEdge = (width * 0.05f).roundToInt()
        val channelsDrawableTop = (height * 1f - height) / 2
        val channelsDrawableBottom = (height * 1f + height) / 2
        sequenceChannelsDrawable.setBounds(
            channelsDrawableLeftEdge,
            channelsDrawableTop.toInt(),
            channelsDrawableRightEdge.toInt(),
            channelsDrawableBottom.toInt()
        )

        padNameTextLayout = checkTextLayoutIfNeeded(
            padNameTextLayout,
            padName,
            padNameTextPaint,
            true,
            (width * 0.65f).roundToInt(),
            Layout.Alignment.ALIGN_NORMAL
        )

        bpmAndBeatsLayout = checkTextLayoutIfNeeded(
            bpmAndBeatsLayout,
            bpmAndBeatsString,
            bpmAndBeatsTextPaint,
            true,
            (width * 0.65f).roundToInt(),
            Layout.Alignment.ALIGN_NORMAL
        )

        // The clock is a square sized by the smaller of 25% of width and 70% of height, centered
        // in a band 0.4 × width wide that starts at 65% of width. For a 400×100 view the size is
        // 70, x is 260, and the bounds are 305, 15, 375, 85.
        val drawableSize = min(width * 0.25f, height * 0.70f).roundToInt()

        val x = width * 0.65f
        clockDrawable.setBounds(
            (x + (width * 0.4f - drawableSize) / 2).roundToInt(),
            (height - drawableSize) / 2,
            (x + (width * 0.4f + drawableSize) / 2).roundToInt(),
            (height + drawableSize) / 2
        )

        val stepDrawableHeight = resources.getDimensionPixelSize(R.dimen.step_drawable_height)
        // The step drawable is centered in the same band, 20% of width wide with a fixed dimen
        // height; for width 400 it spans 300 to 380.
        val stepDrawableWidth = (0.2f * width + 0.5f).toInt()

        stepDrawable.setBounds(
            (x + (width * 0.4f - stepDrawableWidth) / 2).roundToInt(),
            (height - stepDrawableHeight) / 2,
            (x + (width * 0.4f + stepDrawableWidth) / 2).roundToInt(),
            (height + stepDrawableHeight) / 2
        )
    }


    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState: IntArray
        // One extra slot is requested so mergeDrawableStates has room to add the record state.
        if (isRecording) {
            drawableState = super.onCreateDrawableState(extraSpace + 1)
            View.mergeDrawableStates(drawableState, STATE_RECORD_ON)
        } else {
            drawableState = super.onCreateDrawableState(extraSpace)
        }
        return drawableState
    }

    override fun onDraw(canvas: Canvas?) {

        RLEngine.instance?.numTracks?.let { tracks ->

            var padWidth =
                ((width - separationBetweenEvents * (beats - 1) - innerPadding - endPadding) / beats).roundToInt()
            var padHeight =
                ((height - separationBetweenEvents * (tracks - 1) - innerPadding * 2) / tracks).roundToInt()

            // Length of the whole sequence in note-event units, taken here as 500 per beat.
            val currentEvent = beats * 500

            // Reset on every frame so a cell filled in an earlier frame is not taken as filled
            // now.
            clearHasEvents()

            hasEvents?.let { hasEventsForSequence ->

                noteItemArray?.let { notes ->
                    for (note in notes) {

                        // Notes whose player has no pad controller or mix column are skipped; the
                        // mix column picks both the row and the fill color.
                        val column = PackController.instance
                            ?.getPadControllerForPlayerIndex(note.playerIdx)?.padWrapperInfo?.mixColIndex
                            ?: continue

                        // Works out to eventStart / 500 truncated toward zero; with 8 beats,
                        // eventStart 1250 gives 1250 / 4000 * 8 = 2.5, so step 2.
                        val step = (note.getEventStart() / currentEvent.toFloat() * beats).toInt()

                        // Notes past the last beat are dropped, and a cell already filled by an
                        // earlier note is drawn only once.
                        if (step < beats && !hasEventsForSequence[step][column]) {

                            hasEventsForSequence[step][column] = true
                            sequencePaint.color =
                                ColorUtils.getPadActiveColor(ColorUtils.getColorIDForCol(column))

                            val left = innerPadding + padWidth * step +
                                    separationBetweenEvents * step
                            val top = innerPadding + padHeight * column +
                                    separationBetweenEvents * column

                            canvas?.drawRect(
                                left, top,
                                left + padWidth, top + padHeight,
                                sequencePaint
                            )
                        }
                    }
                }

                // A second pass paints every cell not marked above in the empty color, so filled
                // and empty cells never overlap.
                sequencePaint.color = emptySequenceGridColor
                var left: Float
                var top: Float
                for (i in 0..< tracks) {
                    for (j in 0..< beats) {

                        if (!hasEventsForSequence[j][i]) {
                            left = innerPadding + padWidth * j + separationBetweenEvents * j
                            top = innerPadding + padHeight * i + separationBetweenEvents * i

                            canvas?.drawRect(
                                left,
                                top,
                                left + padWidth,
                                top + padHeight,
                                sequencePaint
                            )
                        }
                    }
                }
            }
        }
    }

    override fun playerProgressChanged(progress: Float) {

        // Progress is ignored while the pad is not selected, and NaN is rejected before it can
        // reach roundToInt, which throws on NaN.
        if (!isSelected || progress.isNaN())
            return

        currentProgress = progress
        stepDrawable.stepProgress = progress
        // The clock step counts sub-beat steps, so 8 beats at progress 0.5 gives 4 ×
        // NUM_STEPS_PER_BEAT.
        clockDrawable.step =
            (beats * RLEngine.NUM_STEPS_PER_BEAT * currentProgress).roundToInt()
        invalidate()
    }

    override fun onPlayerStateChanged(newState: Int) {
        super.onPlayerStateChanged(newState)

        // 5: recording state
        val recording = newState == 5

        // Only a change in recording state updates the clock color and refreshes the drawable
        // state.
        if (recording != isRecording) {
            isRecording = recording
            clockDrawable.inactiveColor = if (isRecording) {
                Color.WHITE
            } else {
                ResourcesCompat.getColor(resources, R.color.inactiveDarkerColor, null)
            }
            // Triggers onCreateDrawableState, which adds or drops STATE_RECORD_ON.
            refreshDrawableState()
        }
    }

    /**
     * Negative indices never had listeners registered, so there is nothing to remove for them.
     */
    private fun unregisterListeners(playerIdx: Int) {
        if (playerIdx < 0)
            return
        RLEngine.instance?.players?.unRegisterListener(playerIdx, this)
    }

    private fun registerListeners(playerIdx: Int) {
        if (playerIdx < 0)
            return

        // All three events call onNoteSubSetUpdated by a name given as a string, so renaming that
        // method is not caught by the compiler.
        RLEngine.instance?.players?.registerListener(
            playerIdx,
            RLPlayer.ListenableParam._NOTEITEM_SUBSET_UPDATED,
            "onNoteSubSetUpdated",
            this
        )
        RLEngine.instance?.players?.registerListener(
            playerIdx,
            RLPlayer.ListenableParam._SMP_UPDATED,
            "onNoteSubSetUpdated",
            this
        )
        RLEngine.instance?.players?.registerListener(
            playerIdx,
            RLPlayer.ListenableParam._SMP_LOADED,
            "onNoteSubSetUpdated",
            this
        )
    }

    /**
     * Sets every cell back to false in place, keeping the arrays allocated between frames.
     */
    private fun clearHasEvents() {
        hasEvents?.let { all ->
            for (i in all.indices) {
                for (j in all[i].indices) {
                    all[i][j] = false
                }
            }
        }
    }
}
