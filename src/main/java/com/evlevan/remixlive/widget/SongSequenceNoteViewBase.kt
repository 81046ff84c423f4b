/*
 * Draws one note of a song sequence as a horizontal bar cut into loop-length pieces: a start
 * shape, zero or more full-loop rounded rectangles and an end shape, with the pad name and
 * optional edit handles on top. Size changes and pad change callbacks rebuild the cached geometry
 * through refreshShape and the label through refreshTextLayout. draw, onDraw and NoteLayerDrawable
 * only read those caches. noteItem must be assigned before the view is first sized or drawn.
 * Positions are in units of 500 per beat, and beatWidth converts them to pixels.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.BoringLayout
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils

import com.evlevan.common.controllers.PackController
import com.evlevan.common.controllers.PadController
import com.evlevan.common.objects.NoteItem
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.Utils
import com.evlevan.remixlive.R

import kotlin.math.ceil
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Abstract base for note views; subclasses add their own drawing through drawNoteContent and
 * receive pad updates as a PadChangedListener.
 */
abstract class SongSequenceNoteViewBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), PadController.PadChangedListener {

    /**
     * Read by refreshShape, refreshTextLayout and draw, so it must be set before layout or
     * drawing, or the lateinit access throws.
     */
    lateinit var noteItem: NoteItem

    val notePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Set in onSizeChanged: inset horizontally by the touch zone and vertically by half of
     * noteItemStrokeWidth.
     */
    var roundedRect = RectF()   //internal rect without edit zone
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    val noteItemStrokeWidth = 4 * resources.displayMetrics.density

    private val noteEditCircleRadius =
        resources.getDimension(R.dimen.song_seq_note_edit_circle_radius)
    protected val noteEditBorderZoneTouch =
        resources.getDimension(R.dimen.song_seq_note_border_zone_touch)
    /**
     * True when the view is wider than four touch zones; for example, with a 12 px zone the width
     * must exceed 48 px. Drawing uses it to dim the edit handles.
     */
    val hasEnoughWidthToBeEdited: Boolean
        get() = width > (noteEditBorderZoneTouch * 4).roundToInt()

    var numLoopBeats = 4f

    /**
     * Count of full-loop rectangles between the start and end paths; only the first maxChunkToDraw
     * cache entries are drawn.
     */
    private var maxChunkToDraw = 0
    var beatWidth = 0f   // = Width of one beat
    /**
     * While set, these values replace noteItem's eventStart and eventEnd when the shape is
     * computed.
     */
    var tempEditedEventStart: Int? = null
    var tempEditedEventEnd: Int? = null

    private val startNotePath = Path()  // Start of the note
    private val endNotePath = Path()    // End of the note, drawn with rounded corners
    /**
     * The cache grows as needed and is never trimmed. It starts with one entry so empty-clip mode
     * can always use index 0.
     */
    private val roundedRectChunkArrayCache = mutableListOf(RectF()) // Full loop chunks between start and end paths
    /**
     * Interior rectangle inset by cornerSize; it is filled over the strokes to hide the seams
     * between chunks while keeping the outer outline.
     */
    private val innerMaskRectF = RectF()
    /**
     * Rebuilt by refreshTextLayout. The metrics object is passed back into BoringLayout.isBoring
     * so it can be reused.
     */
    var textLayout: BoringLayout? = null
    var textLayoutMetrics: BoringLayout.Metrics? = null

    val cornerSize = 6 * resources.displayMetrics.density

    val emptyTitle = resources.getString(R.string.empty_clip)

    var displayEmptyClip = false

    init {
        notePaint.color = ResourcesCompat.getColor(resources, R.color.remixlive_fill_gray_2, null)
        strokePaint.color = Color.WHITE
        strokePaint.strokeWidth = 2 * resources.displayMetrics.density
        strokePaint.style = Paint.Style.STROKE
        textPaint.textSize = 14 * resources.displayMetrics.density
        textPaint.color = Color.WHITE

        // Horizontal padding is the touch zone plus 8 dp, so the label starts inside the visible
        // bar rather than under an edit handle.
        val dimPX = (noteEditBorderZoneTouch + 8 * resources.displayMetrics.density).roundToInt()
        val dimPY = (6 * resources.displayMetrics.density).roundToInt()
        setPadding(dimPX, dimPY, dimPX, dimPY)

    }

    /**
     * Both the bar rectangle and the mask depend on the final size, so they are recomputed here
     * before the shape and the label.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        roundedRect.set(
            noteEditBorderZoneTouch,
            noteItemStrokeWidth / 2f,
            w.toFloat() - noteEditBorderZoneTouch,
            h.toFloat() - noteItemStrokeWidth / 2f
        )
        innerMaskRectF.set(
            noteEditBorderZoneTouch + cornerSize,
            cornerSize,
            w.toFloat() - cornerSize - noteEditBorderZoneTouch,
            h.toFloat() - cornerSize
        )

        // Both refresh methods return early while width or height is zero, so this call is the
        // first point where they produce output.
        refreshShape()
        refreshTextLayout()
    }

    override fun onPadLoading(padController: PadController) {

    }

    /**
     * Shares this view's paths and paint, so whatever refreshShape builds is reflected when this
     * drawable draws.
     */
    val noteLayer = NoteLayerDrawable(this)

    /**
     * Gives the hit rect in parent coordinates, shrunk by the touch zone on each side, so
     * multi-selection uses the bar and not its edit margins.
     */
    fun getMultiSelectRect(outRect: Rect) {
        getHitRect(outRect)
        outRect.inset(noteEditBorderZoneTouch.roundToInt(), 0)
    }

    /**
     * Builds startNotePath, the full-loop chunk rectangles and endNotePath from left to right,
     * then installs the ripple background.
     */
    private fun refreshShape() {
        if (width == 0 || height == 0) return

        // Half the stroke width is used as vertical margin
        val rectTop = (strokePaint.strokeWidth * .5f)
        val rectBottom = height - rectTop


        // An empty clip is a single rectangle spanning the bar, with no start or end paths and one
        // chunk.
        if (displayEmptyClip) {
            startNotePath.reset()
            endNotePath.reset()
            maxChunkToDraw = 1
            if (roundedRectChunkArrayCache.isEmpty()) {
                roundedRectChunkArrayCache.add(RectF())
            }
            roundedRectChunkArrayCache[0].set(
                noteEditBorderZoneTouch + resources.displayMetrics.density,
                rectTop,
                width - noteEditBorderZoneTouch,
                rectBottom
            )
            return
        }

        // When there are no loop beats, the previous geometry stays in place.
        if (numLoopBeats <= 0f) {
            // Sound loop has not length yet, don't generate shape
            return
        }

        // The end comes from the edit override, else from the note, else from the view's right
        // edge in the parent converted to units; for example, left 100, width 200 and beatWidth 50
        // give 500*300/50 = 3000.
        val fullNodeEnd = tempEditedEventEnd ?: let {
            if (noteItem.isComplete || noteItem.hasEnd()) {
                noteItem.eventEnd
            } else {
                (500 * (left + width) / beatWidth).roundToInt()
            }
        }

        // Loop length in units; for example, 4 beats give 2000.
        val loopLength = (numLoopBeats * 500).roundToInt()


        // firstNoteStart is where the visible start falls inside the loop. Moving the start shifts
        // the note's offset, and the result is wrapped into 0 to loopLength. For example, offset
        // 100, eventStart 1000 and an edited start of 700 give 100-300 = -200, which wraps to
        // 1800.
        val (fullNodeStart, firstNoteStart) = tempEditedEventStart?.let { eventStart ->
            eventStart to ((noteItem.startOffsetInTicks - (noteItem.eventStart - eventStart)) % loopLength)
                .let { if (it < 0) it + loopLength else it }
        } ?: let {
            // In the remaining case the start is taken from the view's left edge plus the touch
            // zone, with the offset shifted the same way.
            if (noteItem.isComplete || !noteItem.hasEnd()) {
                noteItem.eventStart to noteItem.startOffsetInTicks % loopLength
            } else {
                val fullNodeStart = (500 * (left + noteEditBorderZoneTouch) / beatWidth).roundToInt()
                fullNodeStart to ((noteItem.startOffsetInTicks - (noteItem.eventStart - fullNodeStart)) % loopLength)
                    .let { if (it < 0) it + loopLength else it }
            }
        }

        // Counts the loops covered by the span, including the leading offset and rounded up, then
        // subtracts 2 for the start and end pieces. For example, span 5000, offset 0 and loop 2000
        // give ceil(2.5)-2 = 1. A negative result draws no chunks, because repeat runs zero times.
        maxChunkToDraw = ceil((fullNodeEnd - fullNodeStart + firstNoteStart).toFloat() / loopLength).toInt() - 2

        // Makes sure every index below maxChunkToDraw exists before the chunks are placed.
        while (roundedRectChunkArrayCache.size <= maxChunkToDraw) {
            roundedRectChunkArrayCache.add(RectF())
        }

        // Pixel width of one full loop; for example, 50 px per beat times 4 beats is 200 px.
        val chunkBeatWidth = beatWidth * numLoopBeats

        // The left edge sits 1 dp inside the touch zone.
        val currentChunkLeftEdge = noteEditBorderZoneTouch + resources.displayMetrics.density
        // By default the first piece is one full loop wide.
        var currentChunkRightEdge = (noteEditBorderZoneTouch + chunkBeatWidth).roundToInt().toFloat()
        startNotePath.reset()

        // The first piece has a square left edge when it starts mid-loop, is rounded on both sides
        // when a whole loop fits, and has a square right edge when the view cuts it.
        when {
            // First chunk starts mid-loop: flat left edge
            firstNoteStart > 0 -> {
                // Only the remainder of the loop is drawn; for example, 4 beats with
                // firstNoteStart 1000 leaves 2 beats, so the right edge is 100 px past the left
                // edge at 50 px per beat.
                currentChunkRightEdge = ((numLoopBeats - firstNoteStart / 500f) * beatWidth + currentChunkLeftEdge).roundToInt().toFloat()
                // If even that remainder passes the right margin, the piece becomes a plain
                // rectangle clamped to the margin.
                if (currentChunkRightEdge > width - noteEditBorderZoneTouch) {
                    currentChunkRightEdge = width - noteEditBorderZoneTouch
                    startNotePath.addRect(
                        currentChunkLeftEdge,
                        rectTop,
                        currentChunkRightEdge,
                        rectBottom,
                        Path.Direction.CW
                    )
                } else {
                    // Square left corners and rounded right corners; close() at the end adds the
                    // straight left side.
                    startNotePath.moveTo(currentChunkLeftEdge, rectTop)
                    startNotePath.lineTo(currentChunkRightEdge - cornerSize, rectTop)
                    startNotePath.cubicTo(
                        currentChunkRightEdge - cornerSize * 0.5f,
                        rectTop,
                        currentChunkRightEdge,
                        rectTop + cornerSize * 0.5f,
                        currentChunkRightEdge,
                        rectTop + cornerSize
                    )
                    startNotePath.lineTo(currentChunkRightEdge, rectBottom - cornerSize)
                    startNotePath.cubicTo(
                        currentChunkRightEdge,
                        rectBottom - cornerSize * 0.5f,
                        currentChunkRightEdge - cornerSize * 0.5f,
                        rectBottom,
                        currentChunkRightEdge - cornerSize,
                        rectBottom
                    )
                    startNotePath.lineTo(currentChunkLeftEdge, rectBottom)
                }

            }
            // A whole loop fits, so all four corners are rounded with cubic curves of size
            // cornerSize.
            currentChunkRightEdge <= width - noteEditBorderZoneTouch -> {
                // First chunk fits within the view: rounded on both sides
                startNotePath.moveTo(currentChunkLeftEdge, rectTop + cornerSize)
                startNotePath.cubicTo(
                    currentChunkLeftEdge,
                    rectTop + cornerSize * 0.5f,
                    currentChunkLeftEdge + cornerSize * 0.5f,
                    rectTop,
                    currentChunkLeftEdge + cornerSize,
                    rectTop
                )
                startNotePath.lineTo(currentChunkRightEdge - cornerSize, rectTop)
                startNotePath.cubicTo(
                    currentChunkRightEdge - cornerSize * 0.5f,
                    rectTop,
                    currentChunkRightEdge,
                    rectTop + cornerSize * 0.5f,
                    currentChunkRightEdge,
                    rectTop + cornerSize
                )
                startNotePath.lineTo(currentChunkRightEdge, rectBottom - cornerSize)
                startNotePath.cubicTo(
                    currentChunkRightEdge,
                    rectBottom - cornerSize * 0.5f,
                    currentChunkRightEdge - cornerSize * 0.5f,
                    rectBottom,
                    currentChunkRightEdge - cornerSize,
                    rectBottom
                )
                startNotePath.lineTo(currentChunkLeftEdge + cornerSize, rectBottom)
                startNotePath.cubicTo(
                    currentChunkLeftEdge + cornerSize * 0.5f,
                    rectBottom,
                    currentChunkLeftEdge,
                    rectBottom - cornerSize * 0.5f,
                    currentChunkLeftEdge,
                    rectBottom - cornerSize
                )
            }
            else -> {
                // First chunk is cut by the right edge of the view
                currentChunkRightEdge = width - noteEditBorderZoneTouch
                startNotePath.moveTo(currentChunkLeftEdge, rectTop + cornerSize)
                startNotePath.cubicTo(
                    currentChunkLeftEdge,
                    rectTop + cornerSize * 0.5f,
                    currentChunkLeftEdge + cornerSize * 0.5f,
                    rectTop,
                    currentChunkLeftEdge + cornerSize,
                    rectTop
                )
                startNotePath.lineTo(currentChunkRightEdge, rectTop)
                startNotePath.lineTo(currentChunkRightEdge, rectBottom)
                startNotePath.lineTo(currentChunkLeftEdge + cornerSize, rectBottom)
                startNotePath.cubicTo(
                    currentChunkLeftEdge + cornerSize * 0.5f,
                    rectBottom,
                    currentChunkLeftEdge,
                    rectBottom - cornerSize * 0.5f,
                    currentChunkLeftEdge,
                    rectBottom - cornerSize
                )
            }
        }
        // Closing the start path here covers all three branches.
        startNotePath.close()

        // Full-loop rectangles are placed end to end after the first piece, each chunkBeatWidth
        // wide; currentChunkRightEdge ends up at the last one's right edge.
        repeat(maxChunkToDraw) {
            val nextLeftEdge = currentChunkRightEdge
            currentChunkRightEdge += chunkBeatWidth
            roundedRectChunkArrayCache[it].set(
                nextLeftEdge,
                rectTop,
                currentChunkRightEdge,
                rectBottom
            )
        }

        //Now determine if last chunk have to be drawn
        endNotePath.reset()

        // The background is rebuilt on every shape refresh and uses noteLayer, which reads the
        // paths only when it draws, so the end path built below is still picked up.
        noteLayer.setBounds(0, 0, width, height)

        val backgroundColorStateList = ColorStateList.valueOf(Color.WHITE)
        if (Utils.hasLollipop()) {
            background = HackedRippleDrawable(
                backgroundColorStateList,
                null,
                noteLayer
            )
        }


        // An end piece is built only if some width is left between the last chunk and the right
        // margin.
        if (currentChunkRightEdge.roundToInt() >= width - noteEditBorderZoneTouch) return

        //if last chunk can't be complete
        val nextRightEdge = currentChunkRightEdge + chunkBeatWidth
        // A full loop would overflow, so the end piece has a rounded left side and is squared off
        // at the margin.
        if (nextRightEdge.toInt() > width - noteEditBorderZoneTouch) {
            val trunkRightEdge = width - noteEditBorderZoneTouch
            endNotePath.moveTo(currentChunkRightEdge, rectTop + cornerSize)
            endNotePath.cubicTo(
                currentChunkRightEdge,
                rectTop + cornerSize * 0.5f,
                currentChunkRightEdge + cornerSize * 0.5f,
                rectTop,
                currentChunkRightEdge + cornerSize,
                rectTop
            )
            endNotePath.lineTo(trunkRightEdge, rectTop)
            endNotePath.lineTo(trunkRightEdge, rectBottom)
            endNotePath.lineTo(currentChunkRightEdge + cornerSize, rectBottom)
            endNotePath.cubicTo(
                currentChunkRightEdge + cornerSize * 0.5f,
                rectBottom,
                currentChunkRightEdge,
                rectBottom - 0.5f * cornerSize,
                currentChunkRightEdge,
                rectBottom - cornerSize
            )
        } else {
            // The last loop fits entirely, so the end piece is rounded on all four corners.
            endNotePath.moveTo(currentChunkRightEdge, rectTop + cornerSize)
            endNotePath.cubicTo(
                currentChunkRightEdge,
                rectTop + cornerSize * 0.5f,
                currentChunkRightEdge + cornerSize * 0.5f,
                rectTop,
                currentChunkRightEdge + cornerSize,
                rectTop
            )
            endNotePath.lineTo(nextRightEdge - cornerSize, rectTop)
            endNotePath.cubicTo(
                nextRightEdge - cornerSize * 0.5f,
                rectTop,
                nextRightEdge,
                rectTop + cornerSize * 0.5f,
                nextRightEdge,
                rectTop + cornerSize
            )
            endNotePath.lineTo(nextRightEdge, rectBottom - cornerSize)
            endNotePath.cubicTo(
                nextRightEdge,
                rectBottom - cornerSize * 0.5f,
                nextRightEdge - cornerSize * 0.5f,
                rectBottom,
                nextRightEdge - cornerSize,
                rectBottom
            )
            endNotePath.lineTo(currentChunkRightEdge + cornerSize, rectBottom)
            endNotePath.cubicTo(
                currentChunkRightEdge + cornerSize * 0.5f,
                rectBottom,
                currentChunkRightEdge,
                rectBottom - 0.5f * cornerSize,
                currentChunkRightEdge,
                rectBottom - cornerSize
            )

        }
        endNotePath.close()
    }

    /**
     * The label is the pad name for the note's player index, or emptyTitle when the clip is empty
     * or no name is available.
     */
    private fun refreshTextLayout() {
        if (width == 0 || height == 0) return
        val controller =
            PackController.instance?.getPadControllerForPlayerIndex(noteItem.playerIdx)
        val newNameText =
            controller?.padWrapperInfo?.name?.takeUnless {
                displayEmptyClip
            } ?: emptyTitle

        // isBoring returns null for text that can't be laid out as one simple line; the early
        // return then keeps the previous layout.
        textLayoutMetrics = BoringLayout.isBoring(newNameText, textPaint, textLayoutMetrics)
        val boringMetrics = textLayoutMetrics ?: return

        // The label must fit inside the horizontal padding; if it is too long it is ellipsized in
        // the middle to that width.
        val maxTextWidth = width - paddingEnd - paddingStart
        if (maxTextWidth > 0) {
            textLayout = BoringLayout.make(
                newNameText,
                textPaint,
                maxTextWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                boringMetrics,
                false,
                TextUtils.TruncateAt.MIDDLE,
                maxTextWidth
            )
        }
    }

    /**
     * Redraws only on a real change, because the stroke and mask depend on the selection state.
     */
    override fun setSelected(selected: Boolean) {
        if (selected != isSelected) {
            super.setSelected(selected)
            invalidate()
        }
    }

    /**
     * When true, draw adds the two edit handles at the bar edges.
     */
    var isSelectedForTimeEdit: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                invalidate()
            }
        }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * Only backgrounds of type HackedRippleDrawable on Lollipop and later are animated; any other
     * background is ignored.
     */
    fun forceRippleAnimation() {
        background?.let {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(it is HackedRippleDrawable)
                    it.forceRippleAnimation()
            }
        } ?: return
    }

    /**
     * The clip covers the bar plus half a stroke on each side, so edge strokes stay whole while
     * anything in the touch margins is hidden.
     */
    override fun draw(canvas: Canvas) {

        canvas.save()
        //Clip the child don't show dragged item the edges
        canvas.clipRect(
            noteEditBorderZoneTouch - strokePaint.strokeWidth / 2f,
            0f,
            width - noteEditBorderZoneTouch + strokePaint.strokeWidth / 2f,
            height.toFloat()
        )

        // Unfinished notes use a fill darkened 25% toward black and a stroke in the original fill
        // color. Both paints are restored before returning, and the edit handles are skipped.
        if (!noteItem.isComplete) {
            val fillColor = notePaint.color
            notePaint.color = ColorUtils.blendARGB(  // blend with black
                fillColor,
                Color.BLACK,
                .25f
            )
            strokePaint.color = fillColor
            canvas.drawPath(startNotePath, notePaint)
            canvas.drawPath(startNotePath, strokePaint)
            repeat(maxChunkToDraw) {
                canvas.drawRoundRect(roundedRectChunkArrayCache[it], cornerSize, cornerSize, notePaint)
                canvas.drawRoundRect(roundedRectChunkArrayCache[it], cornerSize, cornerSize, strokePaint)
            }
            canvas.drawPath(endNotePath, notePaint)
            canvas.drawPath(endNotePath, strokePaint)
            // Refilling the interior removes the inner chunk outlines and leaves one continuous
            // border.
            canvas.drawRect(innerMaskRectF, notePaint)
            notePaint.color = fillColor
            strokePaint.color = Color.WHITE
            canvas.restore()
            super.draw(canvas)
            return
        }


        val fillColor = notePaint.color
        // Empty clips are drawn 50% darker; the original color is restored before super.draw.
        if (displayEmptyClip) {
            notePaint.color = ColorUtils.blendARGB(
                fillColor,
                Color.BLACK,
                .5f
            )
        }

        canvas.drawPath(startNotePath, notePaint)
        repeat(maxChunkToDraw) {
            canvas.drawRoundRect(roundedRectChunkArrayCache[it], cornerSize, cornerSize, notePaint)
        }
        canvas.drawPath(endNotePath, notePaint)
        // The outline and interior mask are drawn the same way as for unfinished notes.
        if (isSelected || !noteItem.isComplete) {   // draw only stroke
            canvas.drawPath(startNotePath, strokePaint)
            repeat(maxChunkToDraw) {
                canvas.drawRoundRect(roundedRectChunkArrayCache[it], cornerSize, cornerSize, strokePaint)
            }
            canvas.drawPath(endNotePath, strokePaint)
            canvas.drawRect(innerMaskRectF, notePaint)
        }
        canvas.restore()
        // The handles are drawn after restore, so they are not clipped. They are centered on the
        // margin boundaries and drawn at half opacity when the view is too narrow to edit.
        if (isSelectedForTimeEdit) {
            strokePaint.style = Paint.Style.FILL
            strokePaint.alpha = if (hasEnoughWidthToBeEdited) 0xFF else 0x7F
            canvas.drawCircle(
                noteEditBorderZoneTouch,
                height / 2f,
                noteEditCircleRadius,
                strokePaint
            )
            canvas.drawCircle(
                width-noteEditBorderZoneTouch,
                height / 2f,
                noteEditCircleRadius,
                strokePaint
            )
            // The stroke paint is put back to its stroke state, so the next draw starts unchanged.
            strokePaint.style = Paint.Style.STROKE
            strokePaint.alpha = 0xFF
        }
        notePaint.color = fillColor
        // super.draw paints the background and then calls onDraw, so the label and subclass
        // content end up above the bar.
        super.draw(canvas)
    }

    abstract fun drawNoteContent(canvas: Canvas)
    /**
     * The label is aligned to the bottom-left padding corner, then subclass content is drawn last.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        textLayout?.let { layout ->
            canvas.save()
            canvas.translate(
                paddingStart.toFloat(),
                (height - paddingBottom - layout.height).toFloat()
            )
            layout.draw(canvas)
            canvas.restore()
        }
        drawNoteContent(canvas)
    }


    /**
     * A null pad or a sample id below zero switches to empty-clip mode and rebuilds everything.
     * Otherwise keys 5 and 11 decide whether the label or the shape is refreshed.
     */
    override fun onPadChanged(padInfo: PadWrapperInfo?, paramKeys: Set<Int>) {

        // No sample loaded: display as an empty clip
        if ((padInfo?.sampleId ?: -1L) < 0L) {
            displayEmptyClip = true
            // With zero beats, later shape refreshes outside empty-clip mode return early until
            // key 11 supplies a beat count.
            numLoopBeats = 0f
            refreshTextLayout()
            refreshShape()
            invalidate()
            return
        } else {
            displayEmptyClip = false
        }


        if (paramKeys.contains(5)) {
            refreshTextLayout()
            invalidate()
            // Launching the ripple on the main dispatcher queues it rather than running it inside
            // this callback.
            CoroutineScope(Job() + Dispatchers.Main).launch {
                forceRippleAnimation()
            }

        }

        if (paramKeys.contains(11)) {
            // Falls back to 4 beats when padInfo is null.
            numLoopBeats = padInfo?.beats ?: 4f
            refreshShape()
            invalidate()
            CoroutineScope(Job() + Dispatchers.Main).launch {
                forceRippleAnimation()
            }
        }

    }

    /**
     * Empty default hooks that subclasses may override.
     */
    open fun registerListeners() {

    }

    open fun unRegisterListeners() {

    }

    /**
     * Fills the same start path, chunks and end path as the view, using its notePaint with no
     * stroke; for an empty clip it fills only the first cached rectangle. The nested class reads
     * the view's private fields directly.
     */
    class NoteLayerDrawable(val parentView: SongSequenceNoteViewBase) :
        Drawable() {
        override fun draw(canvas: Canvas) {

            if (parentView.displayEmptyClip && parentView.roundedRectChunkArrayCache.size > 0) {
                canvas.drawRoundRect(
                    parentView.roundedRectChunkArrayCache[0],
                    parentView.cornerSize,
                    parentView.cornerSize,
                    parentView.notePaint
                )
                return
            }
            canvas.drawPath(parentView.startNotePath, parentView.notePaint)
            repeat(parentView.maxChunkToDraw) {
                canvas.drawRoundRect(
                    parentView.roundedRectChunkArrayCache[it],
                    parentView.cornerSize,
                    parentView.cornerSize,
                    parentView.notePaint
                )
            }
            canvas.drawPath(parentView.endNotePath, parentView.notePaint)
        }

        /**
         * Alpha and color filter requests have no effect; the drawable always reports itself as
         * translucent.
         */
        override fun setAlpha(alpha: Int) {

        }

        override fun setColorFilter(colorFilter: ColorFilter?) {

        }

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }

    }
}
