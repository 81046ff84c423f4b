/*
 * Lays out note views on a timeline grid, placing each one horizontally by its tick range and
 * vertically by its player's grid type and column, and draws the row separator lines behind them.
 * refreshUpdatedNotes creates, updates or removes note views and sorts them into complete and
 * incomplete sets. onMeasure and onLayout read those sets together with numBeats, beatSize,
 * transportProgress and the visible tick window, so each of these setters calls requestLayout.
 * Touches on a note go through onNoteTouchListener, which picks a move or a start or end extension
 * on ACTION_DOWN and reports drags, clicks and finished edits to onNoteViewEventListener.
 * onInterceptTouchEvent hands a drag to the container's own touch listener, except while a
 * selected note is being dragged with one finger.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import androidx.collection.LongSparseArray
import androidx.core.content.res.ResourcesCompat

import com.evlevan.common.controllers.PackController
import com.evlevan.common.controllers.PadController
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.NoteItem
import com.evlevan.common.utils.ColorUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.viewmodels.UpdatedSongEvents

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SongSequenceMainContainer : ViewGroup, BoundSequenceValues {

    /**
     * Fraction of the container width reached by the transport; incomplete notes stretch to or
     * from this point, so every change relayouts them.
     */
    override var transportProgress = 0f
        set(value) {
            if (value == field) return
            field = value
            requestLayout()
        }

    override var numBeats = 16
        set(value) {
            // Zero is ignored because positions divide ticks by numBeats * 500, which would
            // otherwise divide by zero.
            if (value == 0) return
            field = value
            requestLayout()
        }

    override var bpm: Float = 120f

    /**
     * Beat width in pixels handed to complete note views and to the snap view during measure.
     */
    var beatSize = 0f
        set(value) {
            if (value == field) return
            field = value
            requestLayout()
        }


    //visible portion of the scaled timeline in ticks
    private var scalingVisibleStartInTicks = 0
    /**
     * The default end keeps every note at or after the start tick inside the window until
     * setScalingVisibleStartEnd narrows it.
     */
    private var scalingVisibleEndInTicks = Int.MAX_VALUE

    val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    val touchDownPoint = PointF()

    var onNoteViewEventListener: NoteViewEventListener? = null

    /**
     * Each note view is made wider by this amount on both sides and shifted left by it, so its
     * exact tick range sits in the middle with a grab margin at each edge.
     */
    private val noteEditBorderZoneTouch =
        resources.getDimensionPixelSize(R.dimen.song_seq_note_border_zone_touch)

    /**
     * Shared by every note view; its fields keep the state of a single gesture from ACTION_DOWN
     * until ACTION_UP or ACTION_CANCEL.
     */
    val onNoteTouchListener: View.OnTouchListener = object : View.OnTouchListener {

        // Width of the zone inside a note view where a press extends that edge instead of moving
        // the note; at density 2 this is 96 px.
        val touchEventBorderZoneSize = 48 * resources.displayMetrics.density

        var originalLeft = 0
        var originalRight = 0

        var lastIntervalInPx = -1

        var isEditing = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Recorded so onInterceptTouchEvent can tell that a selected note owns the gesture.
            currentViewTouched = v

            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
                val songSequenceNoteViewBase = v as SongSequenceNoteViewBase

                // After a drag, or on an incomplete note, unchanged temporary bounds count as a
                // click and changed ones as a finished edit; a plain tap on a complete note is
                // always a click.
                if (isEditing || songSequenceNoteViewBase.noteItem.isComplete().not()) {
                    isEditing = false
                    val noteItem = songSequenceNoteViewBase.noteItem

                    if (songSequenceNoteViewBase.tempEditedEventStart == noteItem.eventStart &&
                        songSequenceNoteViewBase.tempEditedEventEnd == noteItem.eventEnd
                    ) {
                        onNoteViewEventListener?.noteViewClicked(songSequenceNoteViewBase)
                    }
                    else {
                        onNoteViewEventListener?.onNoteEditFinalized(songSequenceNoteViewBase)
                    }

                } else {
                    onNoteViewEventListener?.noteViewClicked(songSequenceNoteViewBase)
                }

                // Clears any drag offset the listener applied, so the view falls back to its
                // laid-out position.
                currentViewTouched?.translationX = 0f
                currentViewTouched = null

                return true
            } else if (event.action == MotionEvent.ACTION_CANCEL) {
                currentViewTouched?.translationX = 0f
                currentViewTouched = null
                // Returning false on cancel ends the gesture without reporting a click or an edit.
                return false
            } else if (v.isSelected && !v.isInLayout) {

                val l = v.left + touchEventBorderZoneSize.roundToInt()
                val r = v.right - touchEventBorderZoneSize.roundToInt()

                if (event.action == MotionEvent.ACTION_DOWN) {

                    // touches within the border zone on either side extend the note instead of moving it
                    val xLimit = touchEventBorderZoneSize
                    val xLimitFar = v.width - xLimit

                    // Stored in container coordinates so later deltas don't depend on where the
                    // view has moved. For example, a press at x 150 on a view whose left is 400
                    // gives 550.
                    originalPositionInPx = event.x.roundToInt() + v.left
                    originalLeft = l
                    originalRight = r

                    // A note too narrow to edit always moves as a whole. Otherwise, with a 300 px
                    // wide view and a 96 px zone, x up to 96 picks the start, x from 204 picks the
                    // end, and anything between moves the note.
                    if ((v as SongSequenceNoteViewBase).hasEnoughWidthToBeEdited.not()) {
                        currentActionIndex = TouchEventNoteIndex.FULL_NOTE_ITEM
                    } else if (event.x <= xLimit) {
                        currentActionIndex = TouchEventNoteIndex.START_NOTE_ITEM
                    } else if (event.x >= xLimitFar) {

                        currentActionIndex = TouchEventNoteIndex.END_NOTE_ITEM
                    } else {
                        currentActionIndex = TouchEventNoteIndex.FULL_NOTE_ITEM
                    }
                } else if (event.action == MotionEvent.ACTION_MOVE) {

                    val songSequenceNoteViewBase = v as SongSequenceNoteViewBase

                    // Incomplete notes still being recorded can't be dragged.
                    if (songSequenceNoteViewBase.noteItem.isComplete().not()) {
                        return false
                    }

                    // Offset from the press point in container coordinates; with the press at 550,
                    // a move to x 170 on a view still at left 400 gives 20.
                    val deltaPix = event.x.roundToInt() + songSequenceNoteViewBase.left - originalPositionInPx
                    // Moves within the touch slop and multi-finger moves produce no callback, so a
                    // tap does not count as an edit.
                    if (abs(deltaPix) < touchSlop || event.pointerCount > 1) {
                        return false
                    }

                    // Makes the following ACTION_UP go through the click-or-finalize check.
                    isEditing = true

                    // Pointer position in container coordinates, passed so the listener can place
                    // the edited edge or note.
                    val rawX = songSequenceNoteViewBase.left + event.x

                    when (currentActionIndex) {
                        TouchEventNoteIndex.FULL_NOTE_ITEM -> {
                            onNoteViewEventListener?.onNoteViewMoved(
                                songSequenceNoteViewBase,
                                deltaPix,
                                rawX
                            )
                        }
                        TouchEventNoteIndex.START_NOTE_ITEM -> {
                            onNoteViewEventListener?.onNoteViewStartExtend(
                                songSequenceNoteViewBase,
                                deltaPix,
                                rawX
                            )
                        }
                        TouchEventNoteIndex.END_NOTE_ITEM -> {
                            onNoteViewEventListener?.onNoteViewEndExtend(
                                songSequenceNoteViewBase,
                                deltaPix,
                                songSequenceNoteViewBase.left + event.x
                            )
                        }

                    }
                }
            }
            return true
        }

        // Chosen on ACTION_DOWN and kept for every ACTION_MOVE of the same gesture.
        var currentActionIndex = TouchEventNoteIndex.FULL_NOTE_ITEM
        var originalPositionInPx = -1
    }

    /**
     * Which part of a note a drag changes: the whole note, its start or its end.
     */
    enum class TouchEventNoteIndex() {
        FULL_NOTE_ITEM,
        START_NOTE_ITEM,
        END_NOTE_ITEM
    }


    /**
     * Height of one grid row in pixels; it sets row positions, line positions and note heights.
     */
    var currentNoteHeight: Int =
        resources.getDimensionPixelSize(R.dimen.song_seq_column_pad_view_height)
        set(value) {
            if (value == field) return

            field = value
            requestLayout()
        }

    //functional views
    val incompleteNoteViews = mutableSetOf<SongSequenceNoteViewBase>()
    /**
     * Complete and incomplete views are measured and laid out differently; refreshUpdatedNotes
     * keeps each view in at most one of the two sets.
     */
    val completeNoteViews = mutableSetOf<SongSequenceNoteViewBase>()

    /**
     * Keyed by note item id, so updates reuse the existing view for a note.
     */
    private val noteViews = LongSparseArray<SongSequenceNoteViewBase>()

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 2 * resources.displayMetrics.density
        style = Paint.Style.STROKE
    }
    private val standardGreyLine =
        ResourcesCompat.getColor(resources, R.color.remixlive_fill_gray_2, null)

    /**
     * The note view in the current gesture, or null; cleared on up, on cancel and when its note
     * becomes incomplete.
     */
    var currentViewTouched: View? = null

    /**
     * Kept so onInterceptTouchEvent can feed a synthesized event straight to the container's own
     * listener.
     */
    var internalTouchListenerRef: View.OnTouchListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    val songSequenceDragDropOverlay = SongSequenceContextualOverlay(context)
    val songSequenceSnapView = SongSequenceSnapView(context)

    init {
        // Needed so a ViewGroup runs onDraw for the grid lines.
        willNotDraw = false
        isClickable = true

        // Both views are added before any note view; refreshUpdatedNotes and pushNoteViewToFront
        // raise them again after notes are added.
        addView(songSequenceDragDropOverlay)
        addView(songSequenceSnapView)

        songSequenceDragDropOverlay.visibility = View.INVISIBLE
        songSequenceSnapView.visibility = View.GONE
    }

    override fun setOnTouchListener(l: View.OnTouchListener?) {
        super.setOnTouchListener(l)
        internalTouchListenerRef = l
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        if (ev.action == MotionEvent.ACTION_DOWN) {
            touchDownPoint.x = ev.x
            touchDownPoint.y = ev.y
        } else if (ev.action == MotionEvent.ACTION_MOVE) {

            // A single-finger move on a selected note stays with the note so the drag can edit it.
            if (currentViewTouched != null &&
                currentViewTouched!!.isSelected &&
                ev.pointerCount == 1
            ) {
                return false
            }
            val horizontalDiff = ev.x - touchDownPoint.x
            val verticalDiff = ev.y - touchDownPoint.y
            // Past the slop on either axis, the gesture is taken over; a copy of the current event
            // marked ACTION_DOWN starts it for the container's listener at the current point.
            if (abs(horizontalDiff) > touchSlop || abs(verticalDiff) > touchSlop) {
                val newEvent = MotionEvent.obtain(ev)
                newEvent.action = MotionEvent.ACTION_DOWN
                internalTouchListenerRef?.onTouch(this, newEvent)
                newEvent.recycle()
                return true
            }
        }

        return false
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // draw lines to match pad component dimensions
        val columnsInGrid = resources.getInteger(R.integer.numCols)

        // Rows are inset by 6% of the row height; a 100 px row gives 6 px.
        val paddingPix = (0.06f * currentNoteHeight).roundToInt()

        // first pass uses the column colors, second pass a standard grey
        for (i in 0..1) {
            for (j in 1..columnsInGrid) {
                if (i == 0)
                    linePaint.color =
                        ColorUtils.getPadPassiveColor(ColorUtils.getColorIDForCol(j - 1))
                else
                    linePaint.color = standardGreyLine

                // Each line sits at the bottom of its row, raised by half the stroke and the
                // padding so it stays clear of the note views.
                canvas.drawLine(
                    0f,
                    (currentNoteHeight * (i * columnsInGrid + j) - linePaint.strokeWidth / 2 - paddingPix.toFloat()),
                    width.toFloat(),
                    currentNoteHeight * (i * columnsInGrid + j) - linePaint.strokeWidth / 2 - paddingPix.toFloat(),
                    linePaint
                )
            }
        }

    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        val start = System.currentTimeMillis()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val containerWidth = MeasureSpec.getSize(widthMeasureSpec)

        // Same inset as in onDraw; with a 100 px row, 6 px padding and a 4 px stroke the note
        // height is 100 - 12 - 4 = 84.
        val paddingPix = (0.06f * currentNoteHeight).roundToInt()

        val heightMeasureSpec =
            MeasureSpec.makeMeasureSpec(
                (currentNoteHeight - paddingPix * 2 - linePaint.strokeWidth).roundToInt(),
                MeasureSpec.EXACTLY
            )

        for (child in completeNoteViews) {

            val noteItem = child.noteItem
            // A pending edit's temporary bounds take precedence over the stored ones, so a note
            // resizes live while dragged.
            val eventStart = child.tempEditedEventStart ?: noteItem.eventStart
            val eventEnd = child.tempEditedEventEnd ?: noteItem.eventEnd

            // Notes entirely outside the visible tick window are not measured again.
            if (eventEnd < scalingVisibleStartInTicks || eventStart > scalingVisibleEndInTicks) continue

            // Ticks map to a fraction of the width at 500 ticks per beat; with 16 beats, ticks
            // 2000 to 4000 give 0.25 to 0.5, so 250 px on a 1000 px container.
            val rangeStart = eventStart / (numBeats * 500f)
            val rangeEnd = eventEnd / (numBeats * 500f)

            // A width longer than the whole timeline is capped at the container width.
            val barWidth = (rangeEnd - rangeStart).coerceAtMost(1f) * containerWidth
            child.beatWidth = beatSize
            val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                (barWidth + 2 * noteEditBorderZoneTouch).roundToInt(),
                MeasureSpec.EXACTLY
            )
            child.measure(childWidthMeasureSpec, heightMeasureSpec)

        }

        for (child in incompleteNoteViews) {
            val rangeStart: Float
            val rangeEnd: Float
            val noteItem = child.noteItem

            // A note without an end stretches from its start to the transport; one with an end
            // stretches from the transport to that end.
            if (noteItem.hasEnd().not()) {
                rangeStart = noteItem.eventStart / (numBeats * 500f)
                rangeEnd = transportProgress
            } else {
                rangeStart = transportProgress
                rangeEnd = noteItem.eventEnd / (numBeats * 500f)
            }

            // Beat width taken from the container, such as 1000 / 16 = 62.5 px.
            child.beatWidth = containerWidth.toFloat() / numBeats
            var barWidth = (rangeEnd - rangeStart) * containerWidth + 2 * noteEditBorderZoneTouch

            // NaN would make roundToInt throw, so such a note gets zero width.
            if (barWidth.isNaN()) barWidth = 0f

            val childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(barWidth.roundToInt(), MeasureSpec.EXACTLY)

            child.measure(childWidthMeasureSpec, heightMeasureSpec)
        }

        // the overlay spans the rows of both grids
        val columnsInGrid = resources.getInteger(R.integer.numCols)

        val makeOverlayMeasureSpec = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY)
        // The overlay covers the rows of both grids, twice the column count in rows.
        val overlayHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
            currentNoteHeight * (columnsInGrid * 2),
            MeasureSpec.EXACTLY
        )
        songSequenceDragDropOverlay.measure(
            makeOverlayMeasureSpec,
            overlayHeightMeasureSpec
        )

        val snapViewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(currentNoteHeight, MeasureSpec.EXACTLY)
        songSequenceSnapView.measure(makeOverlayMeasureSpec, snapViewHeightMeasureSpec)
        songSequenceSnapView.beatSize = beatSize


        val stop = System.currentTimeMillis()
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        val rowHeight = currentNoteHeight

        for (child in completeNoteViews) {

            val noteItem = child.noteItem
            val colId = noteItem.playerIdx
            // A note whose player index has no grid type is skipped.
            val gridType = PackController.instance?.getGridTypeAtPlayerIndex(colId) ?: continue

            val colIndex = RLPlayer.colIndex(gridType, colId)
            // The grid's first row is numCols * gridType / 2 in integer math, so grid type 0
            // starts at row 0.
            val yOffsetRow = resources.getInteger(R.integer.numCols) * gridType / 2

            val eventStart = child.tempEditedEventStart ?: noteItem.eventStart
            val rangeStart = eventStart / (numBeats * 500f)

            if (child.noteItem.eventEnd < scalingVisibleStartInTicks || eventStart > scalingVisibleEndInTicks) continue

            // Shifted left by the border zone to undo the extra width added in onMeasure; a 0.25
            // start on a 1000 px container gives 250 minus the zone.
            val left = (rangeStart * width - noteEditBorderZoneTouch).roundToInt()
            val top = (yOffsetRow + colIndex) * rowHeight
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)

        }

        for (child in incompleteNoteViews) {

            val noteItem = child.noteItem

            val colId = noteItem.playerIdx
            val gridType = PackController.instance?.getGridTypeAtPlayerIndex(colId) ?: continue

            val colIndex = RLPlayer.colIndex(gridType, colId)
            val yOffsetRow = resources.getInteger(R.integer.numCols) * gridType / 2

            // Same start point as the one chosen in onMeasure, so the view spans from there to its
            // measured width.
            val start = if (noteItem.hasEnd().not()) {
                noteItem.eventStart / (numBeats * 500f)
            } else {
                transportProgress
            }

            val left = (start * width - noteEditBorderZoneTouch).roundToInt()
            val top = (yOffsetRow + colIndex) * rowHeight
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
        songSequenceDragDropOverlay.layout(
            0,
            0,
            songSequenceDragDropOverlay.measuredWidth,
            songSequenceDragDropOverlay.measuredHeight
        )

        // The snap view is only laid out when shown; its row is set by translationY in
        // toggleSnapIndicatorForCol.
        if (songSequenceSnapView.visibility == View.VISIBLE) {
            songSequenceSnapView.layout(
                0,
                0,
                songSequenceSnapView.measuredWidth,
                songSequenceSnapView.measuredHeight
            )
        }
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        // Used for children added without their own layout params, such as the note views added in
        // refreshUpdatedNotes.
        return ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    fun getNoteViewByNoteItemId(noteItemId: Long): SongSequenceNoteViewBase? {
        return noteViews[noteItemId]
    }

    fun toggleSnapIndicatorForCol(shouldDisplay: Boolean, colIdx: Int) {
        if (shouldDisplay.not()) {
            songSequenceSnapView.visibility = View.GONE
        } else {
            // Moves the indicator down to the given row without another layout pass.
            songSequenceSnapView.translationY = (currentNoteHeight * colIdx).toFloat()
            songSequenceSnapView.visibility = View.VISIBLE
        }
    }

    fun refreshUpdatedNotes(updatedEvents: UpdatedSongEvents) {
        // a full update drops every existing note view first
        if (updatedEvents.isASubsetUpdate.not()) {
            for (i in 0 until noteViews.size()) {
                val instanceIdAtIndex = noteViews.keyAt(i)
                val noteView = noteViews.valueAt(i)
                removeView(noteView)
            }
            noteViews.clear()
            completeNoteViews.clear()
            incompleteNoteViews.clear()
        }
        val eventsRefreshed = updatedEvents.notes

        for (eventNote in eventsRefreshed) {

            val songSequenceNoteView = noteViews[eventNote.id]

            // Deleted notes and notes with a negative player index lose their view, their pad and
            // note listeners and their place in every collection; a note with no view is skipped.
            if (eventNote.hasBeenDeleted() || eventNote.playerIdx < 0) {
                if (songSequenceNoteView == null) continue

                removeView(songSequenceNoteView)

                val pad = PackController.instance?.getPadControllerForPlayerIndex(eventNote.playerIdx)
                pad?.unRegisterPadListener(songSequenceNoteView as PadController.PadChangedListener)

                songSequenceNoteView.unRegisterListeners()

                noteViews.remove(eventNote.id)
                incompleteNoteViews.remove(songSequenceNoteView)
                completeNoteViews.remove(songSequenceNoteView)

                continue
            }

            var activeNoteView = songSequenceNoteView

            if (activeNoteView == null) {
                // If no view can be built for a note, the rest of the update stops here without a
                // relayout.
                activeNoteView = createNoteView(eventNote) ?: return
                noteViews.append(eventNote.id, activeNoteView)

                addView(activeNoteView)
            }

            activeNoteView.noteItem = eventNote
            // Clearing the temporary bounds makes layout use the committed ticks of the updated
            // note.
            activeNoteView.tempEditedEventStart = null
            activeNoteView.tempEditedEventEnd = null

            CoroutineScope(Job() + Dispatchers.Main).launch {
                activeNoteView.forceRippleAnimation()
            }

            if (eventNote.isComplete()) {
                incompleteNoteViews.remove(activeNoteView)
                completeNoteViews.add(activeNoteView)
            } else {
                activeNoteView.isSelectedForTimeEdit = false
                // A note that becomes incomplete is deselected and let go from the current
                // gesture, so the intercept check no longer defers to it.
                activeNoteView.isSelected = false

                if (currentViewTouched == activeNoteView) {
                    currentViewTouched = null
                }

                completeNoteViews.remove(activeNoteView)
                incompleteNoteViews.add(activeNoteView)
            }
        }

        // addView puts new notes on top, so the overlay and snap view are raised again to stay
        // above them.
        songSequenceDragDropOverlay.bringToFront()
        songSequenceSnapView.bringToFront()

        requestLayout()

    }

    private fun createNoteView(noteItem: NoteItem): SongSequenceNoteViewBase? {

        val colId = noteItem.playerIdx
        val pad = PackController.instance?.getPadControllerForPlayerIndex(colId)

        val gridType = PackController.instance?.getGridTypeAtPlayerIndex(colId) ?: return null

        // Grid type 0 gets a sample view colored from its column; any other grid type gets a
        // sequence view tied to the pad's sample id, or -1 without one.
        val songSequenceNoteView =
            if (gridType == 0) SongSequenceNoteSampleView(context) else
                SongSequenceNoteSequenceView(context).apply {
                    sequenceID = pad?.padWrapperInfo?.sampleId ?: -1L
                }

        if (gridType == 0) {
            val colorID = ColorUtils.getColorIDForCol(RLPlayer.colIndex(gridType, colId))

            songSequenceNoteView.notePaint.color = ColorUtils.getPadActiveColor(colorID)
            songSequenceNoteView.textPaint.color =
                ColorUtils.getForegroundContrastColorByColorId(colorID)
        }

        // Falls back to 4 beats when the pad has no beat count or it is NaN.
        songSequenceNoteView.numLoopBeats = (pad?.padWrapperInfo?.beats ?: 4F).takeIf { !it.isNaN() } ?: 4F
        songSequenceNoteView.noteItem = noteItem
        songSequenceNoteView.registerListeners()

        // Registered with the pad of its player index so pad changes reach the view; removal in
        // refreshUpdatedNotes unregisters it.
        PackController.instance?.getPadControllerForPlayerIndex(colId)?.registerPadListener(
            songSequenceNoteView as PadController.PadChangedListener,
            true
        )

        // Every note shares the one listener, so only one note gesture is tracked at a time.
        songSequenceNoteView.setOnTouchListener(onNoteTouchListener)

        return songSequenceNoteView
    }

    /**
     * Start and end are inclusive tick bounds; notes overlapping them are measured and laid out.
     */
    fun setScalingVisibleStartEnd(startInTicks: Int, endInTicks: Int) {
        this.scalingVisibleStartInTicks = startInTicks
        this.scalingVisibleEndInTicks = endInTicks

        requestLayout()
    }

    fun pushNoteViewToFront(focusedNoteView: SongSequenceNoteViewBase) {
        // The overlay and snap view are raised after the note so they still draw above it.
        focusedNoteView.bringToFront()
        songSequenceDragDropOverlay.bringToFront()
        songSequenceSnapView.bringToFront()
    }

}
