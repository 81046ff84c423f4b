/*
 * Draws a step grid that scrolls and zooms with pinch gestures, and turns each note item into a
 * pad view placed at its pad lane on one axis and its time step on the other, with four steps per
 * beat. TimeLineView measures and places three children: TimeLineLayout, which holds the grid, a
 * dimming overlay and the pads; a rule strip; and a cursor group. Touches not taken by a pad go
 * through one GestureDetector. That detector scrolls the content, starts flings on an OverScroller
 * that a main-looper Handler polls, and reports taps as new notes. Each pad has its own detector,
 * which highlights the pad's lane, starts a drag on long press and auto-scrolls when the finger is
 * near an edge. Note lists come in through the update methods, and add, move and remove requests
 * go out through TimeLineEventListener.
 */
package com.evlevan.common.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.OverScroller
import androidx.core.content.res.ResourcesCompat
import com.evlevan.common.R
import com.evlevan.common.controllers.MobileServices
import com.evlevan.common.controllers.PackController
import com.evlevan.common.controllers.PadController
import com.evlevan.common.controllers.TimelineScrollController
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.nativeInterface.RLPlayer
import com.evlevan.common.objects.NoteItem
import com.evlevan.common.utils.ColorUtils
import com.evlevan.common.utils.TimelineUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Child order matters: index 0 is timeLineLayout, index 1 is the rule inflated in init, and index
 * 2 is the cursor group, and init reads the rule back by that index. VERTICAL puts pad lanes
 * across x and steps down y, with the rule at the right edge. HORIZONTAL puts steps across x and
 * lanes down y, under a rule at the top.
 */
class TimeLineView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {
    /**
     * Main-looper handler that runs both the fling loop and the drag auto-scroll loop. It is
     * assigned in the init block at the end of the class.
     */
    private val scrollHandler: Handler
    private lateinit var timeLineRuleView: TimeLineRuleView
    lateinit var timeLineCursorView: TimeLineCursorView
        private set

    /**
     * Frame that holds the rule view. Its layoutParams width (VERTICAL) or height (HORIZONTAL)
     * sets the rule's thickness in onMeasure.
     */
    private lateinit var timeLineRuleScroll: FrameLayout

    /**
     * Scrolled content holding the grid, the overlay and the pads. Its scrollX and scrollY are the
     * timeline's scroll position.
     */
    internal lateinit var timeLineLayout: TimeLineLayout

    private lateinit var timeLineCursorViewGroup: ViewGroup

    //When true, the user cannot scroll up or down in the time line
    private var disableScrollY = false

    /**
     * Called from onScroll only while vertical scrolling is disabled.
     */
    var onTimeLinePadFocusChangedListener: OnTimeLinePadFocusChangedListener? = null
    private var onTimeLineScaleListener: OnTimeLineScaleListener? = null
    /**
     * Layout scroll offset and dragged pad translation, captured when edge auto-scroll starts.
     * manualScrollRunnable adds the distance scrolled since then, so the dragged pad stays under
     * the finger.
     */
    var scrollValueBeforeScrolling = 0
    var translationBeforeScrolling = 0
    /**
     * Base pad size and gap in pixels, read from dimension resources. The scaled fields below
     * start equal to them and then follow pinch zoom.
     */
    private var padHeight = 0
    private var padWidth = 0
    private var padMargin = 0
    /**
     * Current pad size after zoom. onScaleEnd rewrites width and height, and onMeasure derives
     * scaledPadMargin from them.
     */
    private var scaledPadWidth = 0
    private var scaledPadHeight = 0
    private var scaledPadMargin = 0
    private var numBeats = 16
    /**
     * Gap between the rule and the content, used only by the HORIZONTAL layout.
     */
    private var marginBetweenRuleAndTimeline = 0

    /**
     * One lane per pad in the cols by rows grid; lanes sit side by side along the pad axis.
     */
    private val padCount = resources.getInteger(R.integer.numCols) * resources.getInteger(R.integer.numRows)
    /**
     * True when the padColor attribute equals INSTRUMENT_COLOR; otherwise pads take the color of
     * their mixer column.
     */
    private var displayInstrumentColor = true

    var orientation = VERTICAL
        private set
    lateinit var scroller: OverScroller
    /**
     * Pad views currently inside timeLineLayout. Every add and remove updates this list and the
     * layout's children together, and measure and layout iterate it to size and place pads.
     */
    private val timeLinePadViews: MutableList<TimeLinePadView> = ArrayList()
    /**
     * Notes the pads were built from; updateNoteItemSubset matches entries against it by id.
     */
    private var currentNoteItems: MutableList<NoteItem> = mutableListOf()
    /**
     * Set by a pad's long press and cleared on an accepted drop. While it is set the layout does
     * not intercept moves, so the pad keeps the drag.
     */
    internal var currentPadDragging: TimeLinePadView? = null
    /**
     * Auto-scroll direction during a drag: -1, 0 or 1. A value of 0 stops manualScrollRunnable at
     * its next run.
     */
    var padDraggingScrollSignum = 0
    private var timeLineEventListener: TimeLineEventListener? = null
    /**
     * Four steps per beat, so the default 16 beats give 64 steps.
     */
    private var timeStepCount = numBeats * 4

    fun setOnTimeLineScaleListener(onTimeLineScaleListener: OnTimeLineScaleListener?) {
        this.onTimeLineScaleListener = onTimeLineScaleListener
    }

    fun setTimeLineEventListener(timeLineEventListener: TimeLineEventListener?) {
        this.timeLineEventListener = timeLineEventListener
    }

    lateinit var gestureDetector: GestureDetector
    lateinit var scaleGestureDetector: ScaleGestureDetector

    /**
     * Polls the OverScroller. While computeScrollOffset reports movement, it copies the current
     * position to the layout and reposts itself every 16 ms, about once per frame. It stops by
     * itself when the scroll ends or after forceFinished.
     */
    val scrollRunnable: Runnable = object : Runnable {
        override fun run() {
            val scroller = scroller
            if (scroller.computeScrollOffset()) {
                if (TEST_SCROLL_BY_TRANSLATION) {
                    timeLineLayout.translationX = -scroller.currX.toFloat()
                    timeLineLayout.translationY = -scroller.currY.toFloat()
                } else {
                    timeLineLayout.scrollX = scroller.currX
                    timeLineLayout.scrollY = scroller.currY
                }
                scrollHandler.postDelayed(this, 16)
            }
        }
    }

    /**
     * Edge auto-scroll while a pad is dragged. Each run moves the layout 4 dp in the direction of
     * padDraggingScrollSignum and reposts after 5 ms. The loop ends when the signum returns to 0,
     * when a fling is running, or when the next step would leave the content.
     */
    val manualScrollRunnable: Runnable = object : Runnable {
        override fun run() {
            // Before the first layout there is no scroll range to work with.
            if (timeLineLayout.height == 0 || timeLineLayout.width == 0) {
                return
            }
            if (!scroller.isFinished || padDraggingScrollSignum == 0) {
                return
            }
            // 4 dp rounded to pixels: at density 2 this is (8 + 0.5).toInt() = 8 px, negated when
            // scrolling up or left.
            val px = (4 * resources.displayMetrics.density + 0.5f).toInt() * padDraggingScrollSignum
            if (orientation == VERTICAL) {
                if (TEST_SCROLL_BY_TRANSLATION) {
                    // The new offset must stay between 0 and content height minus view height. A
                    // step that would cross either bound ends the loop; it is not clamped.
                    if (-timeLineLayout.translationY + px < 0)
                        return
                    if (-timeLineLayout.translationY + px > timeLineLayout.height - height)
                        return
                    timeLineLayout.translationY = timeLineLayout.translationY - px
                } else {
                    if (timeLineLayout.scrollY + px < 0)
                        return
                    if (timeLineLayout.scrollY + px > timeLineLayout.height - height)
                        return
                    timeLineLayout.scrollBy(0, px)
                }
                // Keeps the dragged pad over the same screen spot. Its start position plus the
                // distance scrolled since the drag reached the edge is converted into a step
                // index.
                if (currentPadDragging != null) {
                    val parent = currentPadDragging!!.parent as View
                    val newtop = currentPadDragging!!.top + translationBeforeScrolling
                    // Example: top 220, translation 44, and a scroll that moved from 100 to 180
                    // give 344. With 16 beats and a 2812 px parent that is 64 * 344 / 2812 = 7.8,
                    // so step 7.
                    val translationY = (newtop + timeLineLayout.scrollY - scrollValueBeforeScrolling).toFloat()
                    currentPadDragging!!.currentTimelineIndex = (numBeats * 4 * translationY / parent.height).toInt()
                    currentPadDragging!!.currentTimelineIndex = max(0, currentPadDragging!!.currentTimelineIndex)
                    // Snaps the pad to whole cells: the translation is the cell pitch times the
                    // difference from the pad's laid-out step.
                    currentPadDragging!!.translationY = ((scaledPadMargin + scaledPadHeight) * (currentPadDragging!!
                            .currentTimelineIndex - currentPadDragging!!.timelineRuleIndex)).toFloat()
                }
            } else {
                if (TEST_SCROLL_BY_TRANSLATION) {
                    if (-timeLineLayout.translationX + px < 0)
                        return
                    if (-timeLineLayout.translationX + px > timeLineLayout.width - width)
                        return
                    timeLineLayout.translationX = timeLineLayout.translationX - px
                } else {
                    if (timeLineLayout.scrollX + px < 0)
                        return
                    if (timeLineLayout.scrollX + px > timeLineLayout.width - width)
                        return
                    timeLineLayout.scrollBy(px, 0)
                }
                if (currentPadDragging != null) {
                    // Same mapping on the x axis: the left edge plus the saved translation plus
                    // the distance scrolled, proportioned against the parent width.
                    val pdTranslationX = (currentPadDragging!!.left + translationBeforeScrolling + timeLineLayout.scrollX - scrollValueBeforeScrolling).toFloat()
                    val parent = currentPadDragging!!.parent as View
                    currentPadDragging!!.currentTimelineIndex = (numBeats * 4 * pdTranslationX / parent.width).toInt()
                    currentPadDragging!!.currentTimelineIndex = max(0, currentPadDragging!!.currentTimelineIndex)
                    currentPadDragging!!.translationX = ((scaledPadMargin + scaledPadWidth) * (currentPadDragging!!
                            .currentTimelineIndex - currentPadDragging!!.timelineRuleIndex)).toFloat()
                }
            }
            // Runs faster than the fling loop, so a held drag scrolls at about 4 dp every 5 ms.
            scrollHandler.postDelayed(this, 5)
        }
    }

    /**
     * Reads attributes and resources, builds both gesture detectors and the three children in
     * child order, and creates the scroller. It is called from the init block after the listener
     * properties exist, because both detectors take those listeners here.
     */
    private fun init(a: TypedArray) {
        // HORIZONTAL and VERTICAL use the android:orientation values, so the standard attribute
        // can be read straight into this field.
        orientation = a.getInt(R.styleable.TimeLineView_android_orientation, orientation)
        // padColor defaults to 0, which equals INSTRUMENT_COLOR, so instrument colors are the
        // default.
        val padColor = a.getInt(R.styleable.TimeLineView_padColor, 0)
        displayInstrumentColor = padColor == INSTRUMENT_COLOR
        val resources = resources
        padHeight = resources.getDimensionPixelSize(R.dimen.sequence_note_height)
        padWidth = resources.getDimensionPixelSize(R.dimen.sequence_note_width)
        padMargin = resources.getDimensionPixelSize(R.dimen.sequence_note_margin)
        scaledPadMargin = padMargin
        scaledPadWidth = padWidth
        scaledPadHeight = padHeight
        marginBetweenRuleAndTimeline = resources.getDimensionPixelSize(R.dimen.margin_rule_timeline)
        setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.BG_0, null))

        gestureDetector = GestureDetector(getContext(), simpleOnGestureListener)
        // Long presses are left to each pad's own detector.
        gestureDetector.setIsLongpressEnabled(false)
        scaleGestureDetector = ScaleGestureDetector(getContext(), simpleOnScaleGestureListener)
        timeLineLayout = TimeLineLayout(getContext())
        addView(timeLineLayout)
        // Inflating with this as the root attaches the rule layout as child 1, right after
        // timeLineLayout, which is why getChildAt(1) finds it.
        inflate(getContext(), R.layout.layout_timeline_rule, this)
        timeLineRuleScroll = getChildAt(1) as FrameLayout
        timeLineRuleScroll.isSaveEnabled = false
        //Touching the rule makes it the scroll master of the other timeline views
        timeLineRuleScroll.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                val timelineScrollController: TimelineScrollController = TimelineScrollController.getInstance()
                timelineScrollController.updateMasterView(timeLineRuleScroll, true, false)
            }
            false
        }
        //Find and get RuleView
        timeLineRuleView = timeLineRuleScroll.getChildAt(0) as TimeLineRuleView
        //Find and inflate cursor
        timeLineCursorViewGroup = inflate(getContext(), R.layout.layout_timeline_cursor, null) as ViewGroup
        timeLineCursorView = timeLineCursorViewGroup.getChildAt(0) as TimeLineCursorView
        addView(timeLineCursorViewGroup)
        scroller = OverScroller(getContext())
    }

    /**
     * The view always takes the parent's size. The content layout is measured at least that large
     * and large enough for every cell, so the scroll range is content size minus view size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Zoom factor relative to the base pad size. At or below 0.5 the gap is halved and
        // rounded: padMargin 4 gives (2 + 0.5).toInt() = 2, and padMargin 5 gives 3.
        val scaleFactor = min(scaledPadWidth / padWidth.toFloat(), scaledPadHeight / padHeight.toFloat())
        scaledPadMargin = (if (scaleFactor <= 0.5f) padMargin * 0.5f + 0.5f else padMargin.toFloat()).toInt()

        when (orientation) {
            VERTICAL -> {
                val rulePadding = timeLineRuleScroll.layoutParams.width
                // Example: 8 lanes of 40 px with 4 px gaps need 8 * 40 + 7 * 4 = 348 px, and the
                // rule width is added to that.
                var itemsWidth = padCount * scaledPadWidth
                itemsWidth += (padCount - 1) * scaledPadMargin
                // N cells have N - 1 gaps: 64 steps of 40 px with 4 px gaps need 64 * 40 + 63 * 4
                // = 2812 px.
                val itemsHeight = timeStepCount * scaledPadHeight + (timeStepCount - 1) * scaledPadMargin

                val itemsToMeasureWidthSpec = MeasureSpec.makeMeasureSpec(
                    max(rulePadding + itemsWidth, parentWidth),
                    MeasureSpec.EXACTLY
                )
                val itemsToMeasureHeightSpec = MeasureSpec.makeMeasureSpec(
                    max(itemsHeight, parentHeight),
                    MeasureSpec.EXACTLY
                )
                timeLineLayout.measure(itemsToMeasureWidthSpec, itemsToMeasureHeightSpec)
                timeLineRuleScroll.measure(
                    MeasureSpec.makeMeasureSpec(rulePadding, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY)
                )
                // The cursor group matches the content height and stops half a rule width short of
                // the view's right edge.
                timeLineCursorViewGroup.measure(
                    MeasureSpec.makeMeasureSpec(
                        parentWidth - rulePadding / 2,
                        MeasureSpec.EXACTLY
                    ), itemsToMeasureHeightSpec
                )
            }

            else -> {
                val ruleTopPadding = timeLineRuleScroll.layoutParams.height
                // Width follows the step axis. Height follows the lane axis and then adds the rule
                // thickness.
                val itemWidth = timeStepCount * scaledPadWidth + (timeStepCount - 1) * scaledPadMargin
                var itemHeight = padCount * scaledPadHeight
                itemHeight += (padCount - 1) * scaledPadMargin
                itemHeight += ruleTopPadding
                val itemsToMeasureWidthSpec = MeasureSpec.makeMeasureSpec(
                    max(parentWidth, itemWidth),
                    MeasureSpec.EXACTLY
                )
                val itemsToMeasureHeightSpec = MeasureSpec.makeMeasureSpec(
                    max(itemHeight, parentHeight),
                    MeasureSpec.EXACTLY
                )
                timeLineLayout.measure(itemsToMeasureWidthSpec, itemsToMeasureHeightSpec)
                timeLineRuleScroll.measure(
                    MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ruleTopPadding, MeasureSpec.EXACTLY)
                )
                // The cursor group takes the content width, and its height is the lanes plus half
                // the rule thickness.
                timeLineCursorViewGroup.measure(
                    itemsToMeasureWidthSpec,
                    MeasureSpec.makeMeasureSpec(
                        itemHeight - ruleTopPadding / 2,
                        MeasureSpec.EXACTLY
                    )
                )
            }
        }
        setMeasuredDimension(parentWidth, parentHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (orientation == VERTICAL) {
            // VERTICAL: content and cursor start at the top left, and the rule is pinned to the
            // right edge over the content.
            timeLineLayout.layout(0, 0, timeLineLayout.measuredWidth, timeLineLayout.measuredHeight)
            timeLineRuleScroll.layout(
                width - timeLineRuleScroll.measuredWidth,
                0,
                width,
                timeLineRuleScroll.measuredHeight
            )
            timeLineCursorViewGroup.layout(
                0, 0, timeLineCursorViewGroup.measuredWidth,
                timeLineCursorViewGroup.measuredHeight
            )
        } else {
            // HORIZONTAL: content starts below the rule plus marginBetweenRuleAndTimeline, the
            // rule sits at the top, and the cursor group is aligned to this view's bottom edge.
            timeLineLayout.layout(
                0, marginBetweenRuleAndTimeline
                        + timeLineRuleScroll.measuredHeight, timeLineLayout.measuredWidth, (marginBetweenRuleAndTimeline
                        + timeLineRuleScroll.measuredHeight + timeLineLayout.measuredHeight)
            )
            timeLineRuleScroll.layout(
                0,
                0,
                timeLineRuleScroll.measuredWidth,
                timeLineRuleScroll.measuredHeight
            )
            timeLineCursorViewGroup.layout(
                0,
                height - timeLineCursorViewGroup.measuredHeight,
                timeLineCursorViewGroup.measuredWidth, height
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Converts a touch in the layout's visible area to a cell by adding the scroll offset and
     * dividing by the cell pitch. Example: x 100, scrollX 32, 40 px pads and 4 px gaps give (100 +
     * 32) / 44 = 3. x and y stay screen axes; the caller decides which one is the lane.
     */
    private fun findPadCoordinate(e: MotionEvent): Point {
        val contentX = e.x
        val scrolledX = (contentX + timeLineLayout.scrollX + 0.5f).toInt()
        val contentY = e.y
        val scrolledY = (contentY + timeLineLayout.scrollY + 0.5f).toInt()
        val padX = scrolledX / (scaledPadWidth + scaledPadMargin)
        val padY = scrolledY / (scaledPadHeight + scaledPadMargin)
        return Point(padX, padY)
    }

    /**
     * Builds one pad for a note and registers it in both timeLinePadViews and the layout; layout
     * later places it from its indexes. PackController.instance and the pad controller for
     * playerIdx must be non-null here or the !! operators throw. A missing wrapper info gives
     * instrument id 0.
     */
    private fun onAddEventPad(
            padRuleIndex: Int,
            timelineRuleIndex: Int,
            playerIdx: Int,
            noteItemId: Long
    ) {
        val padController: PadController = PackController.instance!!.getPadControllerForPlayerIndex(
                playerIdx
        )!!
        val padWrapperInfo = padController.padWrapperInfo
        val pad = TimeLinePadView(
                getContext(),
                timelineRuleIndex,
                padRuleIndex,
                noteItemId,
                padWrapperInfo?.instrumentId ?: 0
        )
        timeLinePadViews.add(pad)
        timeLineLayout.addView(pad)
    }

    /**
     * Smoothly scrolls the content vertically to the index times the vertical cell pitch, with
     * out-of-bounds targets allowed. It first makes timeLineLayout the scroll master through
     * TimelineScrollController.
     */
    fun scrollToPad(padIdx: Int) {
        // Uses scaled pad sizes: pad 3 with 40 px pads and 4 px margins targets 3 * 44 = 132.
        val scrollYTo = padIdx * (scaledPadHeight + scaledPadMargin)
        val timelineScrollController: TimelineScrollController = TimelineScrollController.getInstance()
        timelineScrollController.updateMasterView(
                timeLineLayout,
                true,
                !disableScrollY
        )
        setItemScrollYBy(scrollYTo - itemScrollY, true, true)
    }

    /**
     * Converts grid column and row to a pad rule index through TimelineUtils, then scrolls to it.
     */
    fun scrollToPad(colIdx: Int, rowIdx: Int) {
        scrollToPad(TimelineUtils.getPadRulePositionToPlayerCoordsTable(colIdx, rowIdx, padCount))
    }

    /**
     * When set, drags and flings keep the vertical offset fixed, and vertical drags switch pad
     * focus instead.
     */
    fun disableScrollY(shouldDisableScrollY: Boolean) {
        disableScrollY = shouldDisableScrollY
    }

    /**
     * These getters return unscaled scroll offsets and the live pinch scale of the content.
     */
    val itemScrollX: Int
        get() = timeLineLayout.scrollX
    val itemScaleX: Float
        get() = timeLineLayout.scaleX
    val itemScaleY: Float
        get() = timeLineLayout.scaleY
    val itemScrollY: Int
        get() = timeLineLayout.scrollY

    /**
     * Scrolls by a delta. Unless out-of-bounds scrolling is asked for, the delta is clamped so the
     * result stays between 0 and content height minus view height.
     */
    @JvmOverloads
    fun setItemScrollYBy(
            scrollYByIn: Int,
            smooth: Boolean,
            shouldScrollOutOfBounds: Boolean = false
    ) {
        var scrollYBy = scrollYByIn
        // Cancels any running fling or smooth scroll, so it cannot overwrite the new position.
        scroller.forceFinished(true)
        if (!shouldScrollOutOfBounds) {
            // Example: scrollY 100, content 1000, view 600, request 400. max(500, 0) - 100 = 400,
            // then min(400, 500) - 100 = 300, so the scroll ends at 400, the last valid offset.
            scrollYBy = max(scrollYBy + timeLineLayout.scrollY, 0) - timeLineLayout.scrollY
            scrollYBy = min(
                    timeLineLayout.height - height, scrollYBy + timeLineLayout.scrollY
            ) - timeLineLayout.scrollY
        }
        if (smooth) {
            // Animates over 200 ms, and scrollRunnable applies each frame.
            scroller.startScroll(
                    timeLineLayout.scrollX, timeLineLayout.scrollY, 0, scrollYBy, 200
            )
            scrollHandler.post(scrollRunnable)
        } else if (TEST_SCROLL_BY_TRANSLATION) timeLineLayout.translationY = timeLineLayout.translationY - scrollYBy else timeLineLayout.scrollY = timeLineLayout.scrollY + scrollYBy
    }

    /**
     * Jumps without animation or bounds check. A negative coordinate keeps the current value on
     * that axis: (-1, 50) sets only scrollY to 50.
     */
    fun setItemScrollTo(scrollXIn: Int, scrollYIn: Int) {
        var scrollX = scrollXIn
        var scrollY = scrollYIn
        scroller.forceFinished(true)
        if (scrollX < 0)
            scrollX = timeLineLayout.scrollX
        if (scrollY < 0)
            scrollY = timeLineLayout.scrollY
        timeLineLayout.scrollTo(scrollX, scrollY)
    }

    /**
     * Same as setItemScrollYBy on the x axis, but always clamped between 0 and content width minus
     * view width.
     */
    fun setItemScrollXBy(scrollXBy: Int, smooth: Boolean) {
        var scrollXBy = scrollXBy
        scroller.forceFinished(true)
        scrollXBy = max(scrollXBy + timeLineLayout.scrollX, 0) - timeLineLayout.scrollX
        scrollXBy = min(
                timeLineLayout.width - width, scrollXBy + timeLineLayout.scrollX
        ) - timeLineLayout.scrollX
        if (smooth) {
            scroller.startScroll(
                    timeLineLayout.scrollX, timeLineLayout.scrollY, scrollXBy, 0, 200
            )
            scrollHandler.post(scrollRunnable)
        } else if (TEST_SCROLL_BY_TRANSLATION) timeLineLayout.translationX = timeLineLayout.translationX - scrollXBy else timeLineLayout.scrollX = timeLineLayout.scrollX + scrollXBy
    }

    @Deprecated("Since the remove of equals between note item depending only on noteId, this method won't be efficient to sort notes deleted and notes updated. Use updateNoteItemSubset instead")
    fun compareAndUpdateNoteItems(noteItemsUpdated: MutableList<NoteItem>) {
        val newNotes = ArrayList(noteItemsUpdated)
        val oldNotes = ArrayList(currentNoteItems)
        newNotes.removeAll(currentNoteItems)
        oldNotes.removeAll(noteItemsUpdated)
        currentNoteItems = noteItemsUpdated
        val sequenceTicksPerBeat = RLEngine.numSequenceTicksPerBeat()
        for (noteItem in newNotes) {
            val playerIdx = noteItem.playerIdx
            val playerCol = RLPlayer.colIndex(1, playerIdx)
            val playerRow = RLPlayer.rowIndex(1, playerIdx)
            val TAG__EVENT = "Notes"
            Log.i(TAG__EVENT, "Notes player : $playerIdx")
            val padPlayerCoords = TimelineUtils.getPadRulePositionToPlayerCoordsTable(
                    playerCol,
                    playerRow,
                    padCount
            )
            // With four steps per beat, one step is a quarter beat of ticks. At 96 ticks per beat
            // a step is 24 ticks; eventStart 1560 gives step 65, which % 64 wraps to 1 for 16
            // beats.
            val stepDuration = sequenceTicksPerBeat * numBeats / timeStepCount
            val timelinePlayerCoords = (noteItem.eventStart / stepDuration).toInt() % timeStepCount
            onAddEventPad(padPlayerCoords, timelinePlayerCoords, playerIdx, noteItem.id)
        }
        for (oldNoteItem in oldNotes) {
            val timeLinePadListCpy: ArrayList<TimeLinePadView> = ArrayList(timeLinePadViews)
            //Do it with an external copy of timeLinePadViews
            for (pad in timeLinePadListCpy) {
                if (pad.noteEventId == oldNoteItem.id) {
                    timeLineLayout.removeView(pad)
                    timeLinePadViews.remove(pad)
                }
            }
        }
    }

    /**
     * Applies changes for some notes by id. Each incoming note replaces any stored note with the
     * same id. It then gets a fresh pad if it is complete, not a ghost and not deleted; otherwise
     * its pads are removed. Notes not in the subset are left alone, and a null list or null
     * entries are ignored.
     */
    fun updateNoteItemSubset(subsetNoteItems: List<NoteItem?>?) {
        // numBeats 0 makes timeStepCount 0, which would divide by zero in the step math below.
        if (numBeats == 0) return
        if (subsetNoteItems == null) return
        for (noteItem in subsetNoteItems) {
            if (noteItem == null) continue
            val noteItemOld = currentNoteItems.find {
                it.id == noteItem.id
            }
            if (noteItemOld != null)
                // Removed even when the new note is not shown, so hidden or deleted notes leave
                // currentNoteItems.
                currentNoteItems.remove(noteItemOld)
            if (noteItem.isComplete && !noteItem.isGhost && !noteItem.hasBeenDeleted()) {
                val sequenceTicksPerBeat = RLEngine.numSequenceTicksPerBeat()
                val playerIdx = noteItem.playerIdx
                val playerCol = RLPlayer.colIndex(1, playerIdx)
                val playerRow = RLPlayer.rowIndex(1, playerIdx)
                val TAG__EVENT = "Notes"
                Log.i(TAG__EVENT, "Notes player : $playerIdx")
                val padPlayerCoords = TimelineUtils.getPadRulePositionToPlayerCoordsTable(
                        playerCol,
                        playerRow,
                        padCount
                )
                val stepDuration = sequenceTicksPerBeat * numBeats / timeStepCount
                // Same quarter-beat step mapping as in compareAndUpdateNoteItems, wrapped to the
                // step count.
                val timelinePlayerCoords = (noteItem.eventStart / stepDuration).toInt() % timeStepCount
                // Any older pad for this id goes first, so an edit moves the pad rather than
                // duplicating it. filter builds a separate list, so removing from timeLinePadViews
                // inside forEach does not disturb the iteration.
                timeLinePadViews.filter { it.noteEventId == noteItem.id }.forEach {
                    timeLineLayout.removeView(it)
                    timeLinePadViews.remove(it)
                }
                currentNoteItems.add(noteItem)
                onAddEventPad(padPlayerCoords, timelinePlayerCoords, playerIdx, noteItem.id)
            } else {
                //Do it with an external copy to manage concurrent mutation
                val timeLinePadListCpy: ArrayList<TimeLinePadView> = ArrayList(timeLinePadViews)
                for (pad in timeLinePadListCpy) {
                    if (pad.noteEventId == noteItem.id) {
                        timeLineLayout.removeView(pad)
                        timeLinePadViews.remove(pad)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every pad from scratch. It returns the smallest pad rule index among notes with
     * valid coordinates, or -1 when the list is null or yields none.
     */
    fun updateEventsCellAndGiveMinPadRuleIndex(noteItems: MutableList<NoteItem>?): Int {
        for (pad in timeLinePadViews) {
            timeLineLayout.removeView(pad)
        }
        var minPadRuleIndex = -1
        timeLinePadViews.clear()
        // This clears the list object kept from the previous call, which is the caller's own list
        // whenever an earlier update stored it directly.
        currentNoteItems.clear()
        if (noteItems == null) {
            return minPadRuleIndex
        }
        // Stores the caller's list itself; later subset updates add to and remove from it.
        currentNoteItems = noteItems
        val sequenceTicksPerBeat = RLEngine.numSequenceTicksPerBeat()
        for (noteItem in currentNoteItems) {
            val playerIdx = noteItem.playerIdx
            val playerCol = RLPlayer.colIndex(1, playerIdx)
            val playerRow = RLPlayer.rowIndex(1, playerIdx)

            // A negative column or row means the player has no pad cell, so the note is skipped
            // without logging.
            if (playerCol < 0 || playerRow < 0) {
                continue
            }
            if (!TimelineUtils.isPadRuleInRange(playerCol, playerRow, padCount)) {
                MobileServices.Crash.log("Weird coordinated for events cell : row is $playerRow and col is $playerCol")
                continue
            }
            val padPlayerCoords = TimelineUtils.getPadRulePositionToPlayerCoordsTable(playerCol, playerRow, padCount)
            // The minimum is updated before the step checks, so a note counts toward the result
            // even if its pad is skipped below.
            if (minPadRuleIndex < 0 || padPlayerCoords < minPadRuleIndex) minPadRuleIndex = padPlayerCoords
            // Computed in Double here. A step under 0.0005 ticks, or zero steps, skips the pad
            // instead of dividing by zero.
            val stepDuration = sequenceTicksPerBeat * numBeats / timeStepCount.toDouble()
            if (stepDuration <= 0.0005 || timeStepCount == 0) continue
            val timelinePlayerCoords = (noteItem.eventStart / stepDuration).toInt() % timeStepCount
            onAddEventPad(padPlayerCoords, timelinePlayerCoords, playerIdx, noteItem.id)
        }
        return minPadRuleIndex
    }

    /**
     * Changes the step count to four per beat, updates the rule and requests a new layout.
     * Existing pads keep their stored step indexes.
     */
    fun setNumBeats(numBeats: Int) {
        if (this.numBeats == numBeats) {
            return
        }
        this.numBeats = numBeats
        timeStepCount = 4 * numBeats
        timeLineRuleView.setCurrentNumBeats(numBeats)
        requestLayout()
    }

    private fun refreshUINotes() {}
    /**
     * Same cell-and-gap formula onMeasure uses on the step axis: 32 steps of 20 px with 2 px gaps
     * give 640 + 62 = 702 px.
     */
    fun getTimeLineTotalHeight(): Int {
        return timeStepCount * scaledPadHeight + (timeStepCount - 1) * scaledPadMargin
    }

    fun getTimeLineTotalWidth(): Int {
        return timeStepCount * scaledPadWidth + (timeStepCount - 1) * scaledPadMargin
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    fun getTimelineLayout(): View {
        return timeLineLayout
    }

    fun getScrollHandler(): Handler {
        return scrollHandler
    }

    /**
     * Receives focus moves produced by vertical drags while vertical scrolling is disabled.
     */
    interface OnTimeLinePadFocusChangedListener {
        fun onTimeLinePadFocusChanged(shouldFocusUp: Boolean)
    }

    /**
     * Receives the absolute pad scale against the base size, during a pinch and once at its end.
     */
    interface OnTimeLineScaleListener {
        fun onTimeLineScale(scaleX: Float, scaleY: Float)

        fun onTimeLineScaleDone(scaleX: Float, scaleY: Float)
    }

    interface TimeLineEventListener {
        /**
         * Called on a tap in empty space with the tapped lane and step, in that order in both
         * orientations.
         */
        fun onAddEventNoteItem(eventPadRuleIndex: Int, eventTimelineRuleIndex: Int)
        /**
         * Called when a pad is released without a drag.
         */
        fun onRemoveEventNoteItem(noteEventItemId: Long)
        /**
         * Called when a dragged pad is dropped on a free cell at a different step.
         */
        fun onMoveEventNoteItem(noteEventItemId: Long, newEventTimelineRuleIndex: Int)
    }

    /**
     * Paints one gray cell per lane and step and leaves the gaps unpainted. It alternates two
     * grays every four steps, so each beat shows as a band.
     */
    private inner class TimeLineGrid @JvmOverloads constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : View(context, attrs, defStyleAttr) {
        private val p: Paint
        var grayColor1: Int
        var grayColor2: Int

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (orientation == VERTICAL) {
                drawVertically(canvas)
            } else {
                drawHorizontally(canvas)
            }
        }

        private fun drawVertically(canvas: Canvas) {
            for (r in 0 until timeStepCount) for (c in 0 until padCount) {
                // Steps 0 to 3 use grayColor1, steps 4 to 7 use grayColor2, and so on.
                if (r / 4 % 2 == 0) p.color =
                    grayColor1 else p.color = grayColor2
                // Cell c spans c * (w + m) to that value plus w: with 40 px pads and 4 px gaps,
                // cell 2 spans 88 to 128.
                val left = (scaledPadWidth * c + scaledPadMargin * c).toFloat()
                val top = (scaledPadHeight * r + scaledPadMargin * r).toFloat()
                val right = (scaledPadWidth * (c + 1) + scaledPadMargin * c).toFloat()
                val bottom = (scaledPadHeight * (r + 1) + scaledPadMargin * r).toFloat()
                canvas.drawRect(left, top, right, bottom, p)
            }
        }

        private fun drawHorizontally(canvas: Canvas) {
            for (r in 0 until padCount) for (c in 0 until timeStepCount) {
                // HORIZONTAL starts each beat pair with grayColor2, the reverse of the vertical
                // order.
                if (c / 4 % 2 == 0) p.color =
                    grayColor2 else p.color = grayColor1
                val left = (scaledPadWidth * c + scaledPadMargin * c).toFloat()
                val top = (scaledPadHeight * r + scaledPadMargin * r).toFloat()
                val right = (scaledPadWidth * (c + 1) + scaledPadMargin * c).toFloat()
                val bottom = (scaledPadHeight * (r + 1) + scaledPadMargin * r).toFloat()
                canvas.drawRect(left, top, right, bottom, p)
            }
        }

        init {
            p = Paint(Paint.ANTI_ALIAS_FLAG)
            grayColor1 = ResourcesCompat.getColor(resources, R.color.remixlive_rule_gray_1, null)
            grayColor2 = ResourcesCompat.getColor(resources, R.color.remixlive_rule_gray_2, null)
        }
    }

    /**
     * Scrolled container for grid, overlay and pads. It decides when a drag that started on a pad
     * becomes a timeline scroll.
     */
    inner class TimeLineLayout(context: Context) : ViewGroup(context) {
        private val backgroundGrid: TimeLineGrid = TimeLineGrid(getContext())
        val blackOverlay: TimeLineOverlay = TimeLineOverlay(getContext())
        var isDragging = false
        val touchDownPointF = PointF()
        var touchSlop = 0

        /**
         * Size as drawn under the pinch scale, rounded. onScroll and onFling use it for their
         * scroll limits.
         */
        val scaledWidth: Int
            get() = (width * scaleX + 0.5f).toInt()
        val scaledHeight: Int
            get() = (height * scaleY + 0.5f).toInt()

        /**
         * Starts intercepting the gesture once the finger has moved beyond the touch slop
         * while no pad is being dragged, so that the timeline scrolls instead of the pad.
         */
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            // Remembers the down point so later moves can be measured against the touch slop.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                touchDownPointF.x = ev.x
                touchDownPointF.y = ev.y
            }
            if (ev.action == MotionEvent.ACTION_MOVE && currentPadDragging == null) {
                val x = ev.x
                val y = ev.y
                if (abs(x - touchDownPointF.x) > touchSlop || abs(y - touchDownPointF.y) > touchSlop) {
                    // Intercept only runs while a child pad holds the gesture, so gestureDetector
                    // has not seen that gesture's down. A copy turned into a down at the current
                    // point starts scroll tracking from here, without a jump.
                    val clone = MotionEvent.obtain(ev)
                    clone.action = MotionEvent.ACTION_DOWN
                    gestureDetector.onTouchEvent(clone)
                    clone.recycle()
                    isDragging = true
                }
            }
            // Once isDragging is set, the rest of the gesture goes to onTouchEvent. The flag is
            // cleared on up, on cancel and in onFling.
            return (isDragging
                    || super.onInterceptTouchEvent(ev))
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_CANCEL
                || event.action == MotionEvent.ACTION_UP
            ) {
                isDragging = false
            }
            // The detector handles scroll, fling and tap. Its onDown returns the base false, so a
            // down still reaches the branch below.
            if (gestureDetector.onTouchEvent(event)) {
                return true
            }
            when (val action = event.action) {
            // Stops any fling and makes this layout the scroll master. Returning true keeps the
            // rest of the gesture in this view.
            MotionEvent.ACTION_DOWN -> {
                 scroller.forceFinished(true)
                 val timelineScrollController: TimelineScrollController = TimelineScrollController.getInstance()
                 timelineScrollController.updateMasterView(
                         timeLineLayout,
                         true,
                         !disableScrollY
                 )
                return true
            }
            MotionEvent.ACTION_UP -> {
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves the detector did not consume are not handled here.
                return false
            }
            else -> {
                return super.onTouchEvent(event)
            }
        }
        }

        override fun addView(child: View) {
            super.addView(child)
        }

        /**
         * Takes the exact size TimeLineView passes in. It measures every pad at the scaled cell
         * size and the grid and overlay at full size.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val childWidthSpecs = MeasureSpec.makeMeasureSpec(
                    scaledPadWidth, MeasureSpec.EXACTLY
            )
            val childCount = childCount
            val childHeightSpecs = MeasureSpec.makeMeasureSpec(
                    scaledPadHeight, MeasureSpec.EXACTLY
            )
            for (pad in timeLinePadViews) {
                pad.measure(childWidthSpecs, childHeightSpecs)
            }
            val w = MeasureSpec.getSize(widthMeasureSpec)
            val h = MeasureSpec.getSize(heightMeasureSpec)
            backgroundGrid.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
            blackOverlay.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        }

        /**
         * Places each pad at its lane and stored step. A drag's translation is applied on top of
         * this position. Example in VERTICAL, lane 2 step 5 with 40 px pads and 4 px gaps: left
         * 88, top 220, right 128, bottom 260.
         */
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            backgroundGrid.layout(
                0, 0, backgroundGrid.measuredWidth,
                backgroundGrid.measuredHeight
            )
            if (orientation == VERTICAL) {
                for (pad in timeLinePadViews) {
                    pad.layout(
                        pad.padRuleIndex * (scaledPadWidth + scaledPadMargin),
                        pad.timelineRuleIndex * (scaledPadHeight + scaledPadMargin),
                        scaledPadWidth * (pad.padRuleIndex + 1) + scaledPadMargin * pad.padRuleIndex,
                        scaledPadHeight * (pad.timelineRuleIndex + 1) + scaledPadMargin * pad.timelineRuleIndex
                    )
                }
            } else {
                for (pad in timeLinePadViews) {
                    pad.layout(
                        pad.timelineRuleIndex * (scaledPadWidth + scaledPadMargin),
                        pad.padRuleIndex * (scaledPadHeight + scaledPadMargin),
                        scaledPadWidth * (pad.timelineRuleIndex + 1) + scaledPadMargin * pad.timelineRuleIndex,
                        scaledPadHeight * (pad.padRuleIndex + 1) + scaledPadMargin * pad.padRuleIndex
                    )
                }
            }
            // The hidden overlay is skipped; it is laid out once shown.
            if (blackOverlay.visibility != GONE) {
                blackOverlay.layout(
                    0, 0, blackOverlay.measuredWidth,
                    blackOverlay.measuredHeight
                )
            }
        }

        /**
         * Clickable, so the layout consumes downs on empty cells and receives the whole gesture.
         * The grid is added first so it draws under everything. The overlay starts hidden and not
         * clickable, so touches pass through it.
         */
        init {
            isClickable = true
            touchSlop = ViewConfiguration.get(context).scaledTouchSlop
            addView(backgroundGrid)
            addView(blackOverlay)
            blackOverlay.visibility = GONE
            blackOverlay.isClickable = false
        }
    }

    /**
     * Dims everything except the highlighted lane, using two half-transparent black rectangles,
     * one on each side of it.
     */
    inner class TimeLineOverlay(context: Context) : View(context) {
        private val overlayPaint: Paint
        var currentPadRuleIndexHighlighted = -1
        val rectLeft: Rect
        val rectRight: Rect
        /**
         * A negative index hides the overlay, and the same index again does nothing, so the
         * rectangles are recomputed only on a change.
         */
        fun updatePadRuleIndexHighlighted(padRuleHighlighted: Int) {
            if (currentPadRuleIndexHighlighted == padRuleHighlighted) {
                return
            }
            currentPadRuleIndexHighlighted = padRuleHighlighted
            if (padRuleHighlighted < 0) {
                visibility = GONE
                return
            } else {
                visibility = VISIBLE
            }
            if (orientation == VERTICAL) {
                // Uses Kotlin's index operator, where rectLeft[l, t, r] = b calls set(l, t, r, b).
                // Example: lane 2 with pitch 44 dims 0 to 88 and 132 to the width, leaving the
                // lane and its following gap clear.
                val xLeft = (scaledPadWidth + scaledPadMargin) * currentPadRuleIndexHighlighted
                rectLeft[0, 0, xLeft] = timeLineLayout.height
                val xRight = (scaledPadWidth + scaledPadMargin) * (currentPadRuleIndexHighlighted + 1)
                rectRight[xRight, 0, timeLineLayout.width] = timeLineLayout.height
            } else {
                // HORIZONTAL uses the same split along y: above the lane and below it plus its
                // gap.
                val yTop = (scaledPadHeight + scaledPadMargin) * currentPadRuleIndexHighlighted
                rectLeft[0, 0, timeLineLayout.width] = yTop
                val yBot = (scaledPadHeight + scaledPadMargin) * (currentPadRuleIndexHighlighted + 1)
                rectRight[0, yBot, timeLineLayout.width] = timeLineLayout.height
            }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (currentPadRuleIndexHighlighted < 0) {
                return
            }
            canvas.drawRect(rectLeft, overlayPaint)
            canvas.drawRect(rectRight, overlayPaint)
        }

        init {
            overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            overlayPaint.style = Paint.Style.FILL
            overlayPaint.color = Color.BLACK
            // Alpha 128 of 255 makes the black about half transparent.
            overlayPaint.alpha = 128
            rectLeft = Rect()
            rectRight = Rect()
        }
    }

    /**
     * Detector callbacks for one pad. onDown returns true, so the detector keeps tracking the
     * gesture and can fire show-press and long-press.
     */
    private class PadGestureListener(outer: TimeLineView, padRuleIndex: Int, pad: TimeLinePadView) :
        GestureDetector.SimpleOnGestureListener() {
        private val pad: TimeLinePadView
        private val outer: TimeLineView
        private val padRuleIndex: Int
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Fires when the finger rests briefly on the pad, and highlights the pad's lane.
         */
        override fun onShowPress(e: MotionEvent) {
            outer.timeLineLayout.blackOverlay.updatePadRuleIndexHighlighted(padRuleIndex)
        }

        /**
         * A long press starts the drag, and the pad's ACTION_MOVE handling then moves it.
         */
        override fun onLongPress(e: MotionEvent) {
            outer.currentPadDragging = pad
        }

        init {
            this.outer = outer
            this.padRuleIndex = padRuleIndex
            this.pad = pad
        }
    }

    inner class TimeLinePadView(
            context: Context?,
            val timelineRuleIndex: Int,
            val padRuleIndex: Int,
            noteItemId: Long,
            instrumentId: Int
    ) : View(context) {
        val padPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val boundsF = RectF()
        val padGestureListener: GestureDetector.SimpleOnGestureListener
        val padGestureDetector: GestureDetector
        /**
         * Step the pad would land on if dropped. It starts at timelineRuleIndex and changes while
         * dragging.
         */
        var currentTimelineIndex: Int
        val noteEventId: Long
        val inset: Int

        /**
         * View representation of an event in Timeline
         *
         * @param context context used to get colors
         * @param timelineRuleIndex it's used to know where it is located in timeline rule
         * @param padRuleIndex it's used to know where it is located in pad rule
         */
        init {
            padGestureListener = PadGestureListener(this@TimeLineView, padRuleIndex, this)
            padGestureDetector = GestureDetector(context, padGestureListener)
            padGestureDetector.setIsLongpressEnabled(true)
            currentTimelineIndex = timelineRuleIndex
            noteEventId = noteItemId
            // 2 dp rounded to pixels: at density 3, (6 + 0.5).toInt() = 6.
            inset = (2 * resources.displayMetrics.density + 0.5f).toInt()
            isClickable = true
            if (displayInstrumentColor) {
                padPaint.color = ColorUtils.getPadColorFromInstrumentId(instrumentId, false)
            } else {
                // Mixer coloring maps the lane back to player coordinates. It uses mixColIndex
                // when that is 0 or more and colNo otherwise; a missing controller falls back to
                // column 0's color.
                val playerCoords = TimelineUtils.getPlayerCoordsFromPadRuleIndex(padRuleIndex, padCount)
                val padController: PadController? = PackController.instance?.getPadControllerForPlayerIndex(
                        RLPlayer.playerIndex(
                                1,
                                playerCoords[0],
                                playerCoords[1]
                        )
                )
                val mixColIndex = padController?.padWrapperInfo?.mixColIndex ?: -1
                val colId: Int? = if (mixColIndex < 0) {
                    padController?.padWrapperInfo?.colNo
                } else {
                    padController?.padWrapperInfo?.mixColIndex
                }
                padPaint.color = ColorUtils.getPadActiveColor(ColorUtils.getColorIDForCol(colId ?: 0))
            }
        }

        /**
         * Factor 1 gives normal size and full opacity, 0.5 gives 1.5x size at half alpha, and 0
         * gives double size, fully transparent.
         */
        fun setAnimFactor(animFactor: Float) {
            scaleX = 2 - animFactor
            scaleY = 2 - animFactor
            alpha = 1 * animFactor
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            // Keeps the painted shape inset on every side: a 40 x 40 view with inset 3 gets bounds
            // 3, 3, 37, 37.
            if (w > 0 && h > 0) {
                boundsF[inset.toFloat(), inset.toFloat(), (w - inset).toFloat()] =
                        (h - inset).toFloat()
            }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Corner radius is four gaps: a 4 px gap gives 16 px corners.
            canvas.drawRoundRect(
                boundsF, (scaledPadMargin * 4).toFloat(),
                (scaledPadMargin * 4).toFloat(),
                padPaint
            )
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // The pad's detector sees every event first. Only events it does not consume reach the
            // up, move and cancel handling below.
            if (padGestureDetector.onTouchEvent(event)) return true
            // Release clears the lane highlight and stops edge auto-scroll.
            if (event.action == MotionEvent.ACTION_UP) {
                timeLineLayout.blackOverlay.updatePadRuleIndexHighlighted(-1)
                padDraggingScrollSignum = 0
                // Dropping a dragged pad. If any other pad already sits at the target cell, the
                // method returns with currentPadDragging still set and no move is reported.
                if (currentPadDragging == this) {
                    for (pad in timeLinePadViews) {
                        if (pad == currentPadDragging) continue
                        if (pad.timelineRuleIndex != currentTimelineIndex) continue
                        if (pad.padRuleIndex != currentPadDragging!!.padRuleIndex) continue
                        return true
                    }

                    //the drop is accepted only if no other pad occupies this place
                    currentPadDragging = null
                    // A drop on the original step reports nothing.
                    if (timeLineEventListener != null && currentTimelineIndex != timelineRuleIndex) {
                        timeLineEventListener!!.onMoveEventNoteItem(noteEventId, currentTimelineIndex)
                    }
                } else {
                    // Release without a drag: the pad asks for its note to be removed.
                    if (timeLineEventListener != null) {
                        timeLineEventListener!!.onRemoveEventNoteItem(noteEventId)
                    }
                }
                return true
            }
            if (event.action == MotionEvent.ACTION_MOVE) {
                // Only the pad that owns the drag moves; other pads return false for moves.
                if (currentPadDragging == this) {
                    val parent = getParent() as View
                    if (orientation == VERTICAL) {
                        // Finger position in content coordinates: the touch y inside the pad plus
                        // its laid-out top and current translation.
                        val translationY = event.y + top + getTranslationY()
                        val scrollY = parent.scrollY
                        // Maps the finger to a step in proportion to the layout height, clamped to
                        // the step range. With 16 beats, height 2812 and y 1000, this is 64 * 1000
                        // / 2812 = 22.
                        currentTimelineIndex = min(
                            max(
                                0,
                                (numBeats * 4 * translationY / parent.height).toInt()
                            ), numBeats * 4 - 1
                        )
                        setTranslationY(((scaledPadMargin + scaledPadHeight) * (currentTimelineIndex - timelineRuleIndex)).toFloat())
                        // Finger position relative to the visible top of the content. The top 15%
                        // and bottom 15% of the view start auto-scroll.
                        val pdTranslationY = translationY - scrollY
                        if (pdTranslationY < this@TimeLineView.height * 0.15f) {
                            // Posts the loop only when entering a zone, and records the scroll and
                            // translation it starts from.
                            if (padDraggingScrollSignum != -1) {
                                scrollValueBeforeScrolling = timeLineLayout.scrollY
                                translationBeforeScrolling = (getTranslationY() + 0.5).toInt()
                                padDraggingScrollSignum = -1
                                scrollHandler.post(manualScrollRunnable)
                            }
                        } else if (pdTranslationY > this@TimeLineView.height * 0.85f) {
                            if (padDraggingScrollSignum != 1) {
                                scrollValueBeforeScrolling = timeLineLayout.scrollY
                                translationBeforeScrolling = (getTranslationY() + 0.5).toInt()
                                padDraggingScrollSignum = 1
                                scrollHandler.post(manualScrollRunnable)
                            }
                        } else {
                            // Back in the middle band, signum 0 stops the loop at its next run.
                            scrollValueBeforeScrolling = 0
                            translationBeforeScrolling = 0
                            padDraggingScrollSignum = 0
                        }
                    } else {
                        val translationX = event.x + left + getTranslationX()
                        val scrollX = parent.scrollX
                        val pdTranslationX = translationX - scrollX
                        if (pdTranslationX < this@TimeLineView.width * 0.15f) {
                            if (padDraggingScrollSignum != -1) {
                                scrollValueBeforeScrolling = timeLineLayout.scrollX
                                translationBeforeScrolling = (getTranslationX() + 0.5).toInt()
                                padDraggingScrollSignum = -1
                                scrollHandler.post(manualScrollRunnable)
                            }
                        } else if (pdTranslationX > this@TimeLineView.width * 0.85f) {
                            if (padDraggingScrollSignum != 1) {
                                scrollValueBeforeScrolling = timeLineLayout.scrollX
                                translationBeforeScrolling = (getTranslationX() + 0.5).toInt()
                                padDraggingScrollSignum = 1
                                scrollHandler.post(manualScrollRunnable)
                            }
                        } else {
                            scrollValueBeforeScrolling = 0
                            translationBeforeScrolling = 0
                            padDraggingScrollSignum = 0
                        }
                        // HORIZONTAL maps the finger against getTimeLineTotalWidth rather than the
                        // layout width, after the scroll zones are handled.
                        currentTimelineIndex = min(
                            max(
                                0,
                                (numBeats * 4 * translationX / getTimeLineTotalWidth()).toInt()
                            ), numBeats * 4 - 1
                        )
                        setTranslationX(((scaledPadMargin + scaledPadWidth) * (currentTimelineIndex - timelineRuleIndex)).toFloat())
                    }
                    return true
                }
                return false
            }
            // Cancel clears the highlight but leaves any drag state as it is.
            return if (event.action == MotionEvent.ACTION_CANCEL) {
                timeLineLayout.blackOverlay.updatePadRuleIndexHighlighted(-1)
                false
            } else super.onTouchEvent(event)
        }
    }

    companion object {
        /**
         * Global switch. When true, the fling, drag, auto-scroll and scroll-by paths move the
         * layout by translation instead of by scrollX and scrollY.
         */
        var TEST_SCROLL_BY_TRANSLATION = false
        /**
         * Match the horizontal (0) and vertical (1) values of android:orientation read in init.
         */
        const val HORIZONTAL = 0
        const val VERTICAL = 1
        /**
         * padColor value that selects instrument colors; any other value selects mixer column
         * colors.
         */
        private const val INSTRUMENT_COLOR = 0
        private const val MIXER_CHANNEL_COLOR = 1
    }

    var simpleOnScaleGestureListener: ScaleGestureDetector.SimpleOnScaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        var startingScaleX = 0f
        var startingScaleY = 0f
        var minScaleX = 0f
        var minScaleY = 0f
        var maxScaleX = 0f
        var maxScaleY = 0f
        // The layout scale is 1 when a pinch begins, because onScaleEnd resets it. Limits: the
        // content may shrink until it just fills the view, and may grow until pads reach their
        // base size. Example: view 600, content 2812, pads at half size give min 0.21 and max 2.
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            startingScaleX = scaledPadWidth / padWidth.toFloat()
            startingScaleY = scaledPadHeight / padHeight.toFloat()
            val width = timeLineLayout.width
            val height = timeLineLayout.height
            minScaleX = (this@TimeLineView.width / width.toFloat())
            minScaleY = (this@TimeLineView.height / height.toFloat())
            maxScaleX = (1F / startingScaleX)
            maxScaleY = (1F / startingScaleY)
            return super.onScaleBegin(detector)
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Multiplies the current layout scale by the gesture's step factor, then clamps it.
            val scaleX = timeLineLayout.scaleX * detector.scaleFactor
            val scaleY = timeLineLayout.scaleY * detector.scaleFactor
            val newOffsetX = min(max(scaleX, minScaleX), maxScaleX)
            val newOffsetY = min(max(scaleY, minScaleY), maxScaleY)

            val scrolledX = itemScrollX
            val scaledWidth = (timeLineLayout.width * newOffsetX
                    + 0.5f).toInt()
            val scaledHeight = (timeLineLayout.height * newOffsetY
                    + 0.5f).toInt()
            val w = this@TimeLineView.width
            val h = this@TimeLineView.height
            val trX = timeLineLayout.scrollX
            val trY = timeLineLayout.scrollY
            // If the view's right or bottom edge would pass the scaled content, the content
            // scrolls back by the overshoot: w 600, scrollX 2300 and scaled width 2500 give deltaX
            // -400.
            val borderX = w + trX
            val deltaX = if (borderX < scaledWidth) 0 else scaledWidth - borderX
            val borderY = h + trY
            val deltaY = if (borderY < scaledHeight) 0 else scaledHeight - borderY
            timeLineLayout.scrollBy(deltaX, deltaY)
            // The rule follows horizontal corrections only.
            timeLineRuleScroll.scrollBy(deltaX, 0)
            timeLineLayout.pivotX = -timeLineLayout.scrollX.toFloat()
            timeLineLayout.pivotY = -timeLineLayout.scrollY.toFloat()
            // The rule scales from its left edge.
            timeLineRuleView.pivotX = 0f
            timeLineLayout.scaleX = newOffsetX
            timeLineLayout.scaleY = newOffsetY
            timeLineRuleView.scaleX = newOffsetX
            // Reports the absolute factor against the base pad size: a start of 0.5 times 1.5
            // gives 0.75.
            onTimeLineScaleListener?.onTimeLineScale(startingScaleX * newOffsetX, startingScaleY * newOffsetY)
            return super.onScale(detector)
        }

        // Moves the pinch scale into the pad sizes and resets the view scale to 1, so the layout
        // is rebuilt at real pixel sizes.
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            val lastScaleX = timeLineLayout.scaleX
            val lastScaleY = timeLineLayout.scaleY
            // Example: 30 px pads at scale 1.4 become (42 + 0.5).toInt() = 42.
            scaledPadWidth = (scaledPadWidth * timeLineLayout.scaleX + 0.5f).toInt()
            scaledPadHeight = (scaledPadHeight * timeLineLayout.scaleY + 0.5f).toInt()
            timeLineLayout.scaleX = 1f
            timeLineLayout.scaleY = 1f
            timeLineRuleView.scaleX = 1f
            if (orientation == HORIZONTAL) {
                timeLineRuleView.setScaledPadSize(scaledPadWidth)
            } else {
                timeLineRuleView.setScaledPadSize(scaledPadHeight)
            }
            // The layout request also reaches TimeLineView, whose onMeasure recomputes the gap
            // from the new sizes.
            timeLineLayout.requestLayout()
            onTimeLineScaleListener?.onTimeLineScaleDone(startingScaleX * lastScaleX, startingScaleY * lastScaleY)
        }
    }

    var simpleOnGestureListener: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Per-gesture state for focus switching while vertical scrolling is off; reset in onDown.
        private var hasScrolledWhenDisabledY = false
        private var distanceYaccumulated = 0
        override fun onDown(e: MotionEvent): Boolean {
            hasScrolledWhenDisabledY = false
            distanceYaccumulated = 0
            return super.onDown(e)
        }

        // Velocities are negated because the content offset moves against the finger. Bounds run
        // from 0 to scaled content minus view size. In scroll mode a fling starts only when the
        // scroller is idle, but the polling loop is posted in every case.
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityXIn: Float, velocityYIn: Float): Boolean {
            var velocityY = velocityYIn
            var velocityX = 0f
            if (disableScrollY) {
                velocityY = 0f
            }
            velocityX = velocityXIn
            if (TEST_SCROLL_BY_TRANSLATION) {
                scroller.fling(
                        (-timeLineLayout.translationX + 0.5f).toInt(),
                        (-timeLineLayout.translationY + 0.5f).toInt(),
                        (-velocityX + 0.5f).toInt(),
                        (-velocityY + 0.5f).toInt(),
                        0, timeLineLayout.scaledWidth - width, 0, timeLineLayout.scaledHeight - height
                )
            } else if (scroller.isFinished) {
                scroller.fling(
                        timeLineLayout.scrollX, timeLineLayout.scrollY,
                        (-velocityX + 0.5f).toInt(),
                        (-velocityY + 0.5f).toInt(),
                        0, timeLineLayout.scaledWidth - width, 0, timeLineLayout.scaledHeight - height
                )
            }
            scrollHandler.postDelayed(scrollRunnable, 16)
            timeLineLayout.isDragging = false
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceXIn: Float, distanceYIn: Float): Boolean {
            val scrollXRaw: Int
            val scrollYRaw: Int
            if (TEST_SCROLL_BY_TRANSLATION) {
                scrollXRaw = (-timeLineLayout.translationX + distanceXIn + 0.5f).toInt()
                scrollYRaw = (-timeLineLayout.translationY + distanceYIn + 0.5f).toInt()
            } else {
                scrollXRaw = (timeLineLayout.scrollX + distanceXIn + 0.5f).toInt()
                if (disableScrollY) {
                    scrollYRaw = timeLineLayout.scrollY
                    if (!hasScrolledWhenDisabledY) {
                        // Sums vertical drag. Once the total passes one scaled pad height, focus
                        // moves once per gesture: false when the finger went up, true when it went
                        // down. With 40 px pads, three moves of -15 reach -45 and report true.
                        // Each distance is truncated toward zero before summing.
                        distanceYaccumulated += distanceYIn.toInt()
                        val player = timeLineLayout.scrollY / (padHeight + padMargin)
                        val mix = PackController.instance?.getCurrentPadControllerFor(1)
                        // A current pad controller for 1 is required; without one, nothing is
                        // reported.
                        if (mix != null) {
                            if (distanceYaccumulated > scaledPadHeight) {
                                hasScrolledWhenDisabledY = true
                                onTimeLinePadFocusChangedListener?.onTimeLinePadFocusChanged(false)
                            } else if (distanceYaccumulated < -scaledPadHeight) {
                                hasScrolledWhenDisabledY = true
                                onTimeLinePadFocusChangedListener?.onTimeLinePadFocusChanged(true)
                            }
                        }
                    }
                } else {
                    scrollYRaw = (timeLineLayout.scrollY + distanceYIn + 0.5f).toInt()
                }
            }
            // Clamps to 0 first and then to the scaled content minus view size.
            val scrollX = max(0, scrollXRaw)
            val scrollY = max(0, scrollYRaw)
            val maxScrollX = min(timeLineLayout.scaledWidth - width, scrollX)
            val maxScrollY = min(timeLineLayout.scaledHeight - height, scrollY)
            if (TEST_SCROLL_BY_TRANSLATION) {
                timeLineLayout.translationX = -maxScrollX.toFloat()
                timeLineLayout.translationY = -maxScrollY.toFloat()
            } else {
                timeLineLayout.scrollX = maxScrollX
                // With vertical scrolling off, scrollY is left unchanged.
                if (!disableScrollY) {
                    timeLineLayout.scrollY = maxScrollY
                }
            }
            return true
        }

        // Converts the tap to a cell and reports (lane, step), swapping x and y in HORIZONTAL.
        // Returns false.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val padCoord = findPadCoordinate(e)
            if (timeLineEventListener != null) if (orientation == VERTICAL) {
                timeLineEventListener!!.onAddEventNoteItem(padCoord.x, padCoord.y)
            } else {
                timeLineEventListener!!.onAddEventNoteItem(padCoord.y, padCoord.x)
            }
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }
    }

    /**
     * Declared last because Kotlin runs initializers in textual order: the two listener properties
     * must exist before init(a) passes them to the detectors.
     */
    init {
        // Lets direct children such as the scaled timeLineLayout draw outside their own bounds.
        setClipChildren(false)
        val a = context.obtainStyledAttributes(
                attrs, R.styleable.TimeLineView, defStyleAttr, 0
        )
        init(a)
        // A TypedArray must be recycled once read.
        a.recycle()
        scrollHandler = Handler(Looper.getMainLooper())
    }
}
