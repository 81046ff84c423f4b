/*
 * Draws a beat ruler for a song sequence as shaded bands, tick lines and measure or beat labels
 * along the x axis. The measured length along the orientation axis is beatSize times numBeats, so
 * the setters for those two request layout, while a granularity change only redraws. onDraw always
 * takes the horizontal path. It turns the granularity into a beat factor, then either draws a line
 * per sub-beat step or one per measure. It draws only steps near the parent's visible window,
 * found from scrollX and the parent's width, so the parent must be a ViewGroup.
 */
package com.evlevan.remixlive.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import com.evlevan.remixlive.R
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/** Beat rule displaying measures and beats. */
class SongSequenceRuleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
)
    : View(context, attrs, defStyleAttr) {


// ------------ variables
    private var orientation = VERTICAL
    /**
     * Receives the per-character widths of the measure label so that the smaller beat number can
     * be placed right after it.
     */
    private val textWidths = FloatArray(4)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private var numBeats = 16
    private var padMargin: Int = 0
    /**
     * When beatSize is below this, per-beat drawing writes only measure numbers instead of
     * "measure.beat" labels.
     */
    val minBeatSizeToDisplayEachBeats = resources.getDimension(R.dimen.song_sequence_min_beat_size_to_write_each_beat)

    /**
     * Alpha from 0 to 255 that is reapplied to white lines after the shared paint switches colour;
     * it takes effect at the next draw.
     */
    private var lineAndTextStandardAlpha: Int = 255

// --- Pixels / density
    private var beatSize: Float = 0f
    private var ruleTextSize: Int = 0
    private var ruleSecondTextSize: Int = 0

    val lineHeightForMeasure: Float get() = height.toFloat()
    /**
     * Half the current view height, so that the beat labels fit above the beat line.
     */
    val lineHeightForBeat: Float get() = lineHeightForMeasure / 2
    /**
     * Height of the short grey ticks between beat lines, 8 dp.
     */
    var lineHeightForQuarterBeat = 8 * resources.displayMetrics.density
// ------------

// ------------ color
    var alternativeColor = 0
// ------------

    var colorSeparationByFactorBeats = 1f

    fun getBeatSize(): Float {
        return beatSize
    }
    /**
     * Equal values return early to avoid a needless layout pass; a new value needs requestLayout
     * because onMeasure depends on beatSize.
     */
    fun setBeatSize(value: Float) {
        if (value == beatSize) return

        beatSize = value
        requestLayout()
    }

    /**
     * Selects the beat factor used in drawing; the measured size does not depend on it, so
     * invalidate is enough.
     */
    var currentBeatGranularity = 1
        set(value) {
            if (value == field) return

            field = value
            invalidate()
        }


    init {
        // The typed array must be recycled once init has read it.
        val a = context.obtainStyledAttributes(attrs, R.styleable.TimeLineRuleView, defStyleAttr, 0)
        init(a)
        a.recycle()
    }


    private fun init(a: TypedArray) {
        orientation = a.getInt(R.styleable.TimeLineRuleView_android_orientation, orientation)

        // The default beat is four note cells wide, using the note height for vertical and the
        // note width otherwise.
        setBeatSize(4*(if (orientation == VERTICAL)
            resources.getDimension(R.dimen.sequence_note_height)
        else
            resources.getDimension(R.dimen.sequence_note_width)
            ))

        paint.run {
            color = Color.WHITE
            strokeWidth = resources.displayMetrics.density
            style = Paint.Style.STROKE
        }

        textPaint.run {
            color = Color.WHITE
            alpha = 182
        }

        ruleTextSize = resources.getDimensionPixelSize(R.dimen.beatsnap_timeline_rule_text_size)
        ruleSecondTextSize = resources.getDimensionPixelSize(R.dimen.beatsnap_timeline_rule_text_size_mini)
        // This is only a starting size; the draw methods set the text size again before each
        // label.
        textPaint.textSize = resources.getDimensionPixelSize(R.dimen.beatsnap_timeline_rule_text_size).toFloat()

        val bgGray1Color = ResourcesCompat.getColor(resources, R.color.remixlive_rule_gray_1, null)
        alternativeColor = ResourcesCompat.getColor(resources, R.color.remixlive_rule_gray_2, null)
        setBackgroundColor(bgGray1Color)
        ViewCompat.setElevation(this, 4 * resources.displayMetrics.density)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: beatSize 40 px and 16 beats give 640 px along the orientation axis, and the
        // other axis takes the size from its spec.
        val neededSizeForOrientationMeasure = (beatSize * numBeats).roundToInt()

        if (orientation == VERTICAL){
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), neededSizeForOrientationMeasure)
        }
        else {
            setMeasuredDimension(neededSizeForOrientationMeasure, MeasureSpec.getSize(heightMeasureSpec))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The horizontal layout is drawn whatever orientation was read from the attributes.
        drawHorizontally(canvas)
    }

    fun getNumBeats(): Int {
        return numBeats
    }
    fun setNumBeats(value: Int) {
        if (value == numBeats) return

        numBeats = value
        requestLayout()
    }

    fun setOpacityForLine(newOpacity: Float){
        // Example: 0.5 gives 127.5, which rounds to 128.
        lineAndTextStandardAlpha = (newOpacity*255).roundToInt()
    }
    private fun drawHorizontally(canvas: Canvas) {
        val beatFactor = getBeatFactorFromGranularity(currentBeatGranularity)
        // Example: granularity 1 has factor 4, so 16 beats give 64 steps; granularity 3 has factor
        // 0.25, giving 4 steps, one per measure.
        val numOfSteps = (numBeats*beatFactor).roundToInt()
        val shouldWriteMeasureOnly: Boolean = beatSize < minBeatSizeToDisplayEachBeats
        // Labels sit near the top when only measure numbers are shown or in per-measure mode;
        // otherwise they sit 4 dp above the beat line at half height.
        val yTextPosition = if (shouldWriteMeasureOnly || currentBeatGranularity > 2) {
            ((textPaint.descent() - textPaint.ascent()) / 2f) + 8 * resources.displayMetrics.density
        } else {
            height - lineHeightForBeat - 4 * resources.displayMetrics.density
        }
        // Granularities up to 2 draw per beat step; 3 and above draw per measure.
        if (currentBeatGranularity <= 2) {
            drawLinesPerBeat(canvas, numOfSteps, beatFactor, yTextPosition, shouldWriteMeasureOnly)
        } else {
            drawLinesPerMeasure(canvas, numOfSteps, yTextPosition)
        }

    }

    private fun drawLinesPerBeat(canvas: Canvas, numOfSteps: Int, beatFactor: Float, yTextPosition: Float, shouldWriteMeasureOnly:Boolean) {
        val viewOffsetForDisplay = 8 * resources.displayMetrics.density
        // Steps per beat, at least 1 so the modulo checks below never divide by zero; factor 4
        // gives 4.
        val beatStepSize = beatFactor.roundToInt().coerceAtLeast(1)
        // Pixel width of one step; beatSize 40 with factor 4 gives 10 px.
        val beatSizeUnitPerBeatFactor = beatSize / beatFactor

        var drawX: Float
        var drawY: Int

        // Only draw steps close to the visible part of the parent
        val drawingMin = scrollX - beatSizeUnitPerBeatFactor*4
        // The window reaches 4 steps to the left and 2 to the right so that bands and labels
        // starting just off screen still draw.
        val drawingMax = (parent as ViewGroup).width + scrollX + beatSizeUnitPerBeatFactor * 2

        for (i in 0 until numOfSteps) {
            drawX = beatSizeUnitPerBeatFactor * i

            if (drawX < drawingMin || drawX > drawingMax){
                continue
            }

            // Bands repeat every 2 × factor × colorSeparation steps. With factor 4 and separation
            // 1, a band starts every 8 steps and spans 4 steps, one beat, so alternate beats are
            // shaded.
            if (i % colorSeparationByFactorBeats.times(2 * beatFactor).roundToInt() == 0) {
                paint.color = alternativeColor

                paint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawRect(drawX, 0f, beatSizeUnitPerBeatFactor * (i + colorSeparationByFactorBeats * beatStepSize), height.toFloat(), paint)
                // Restore stroke mode and white with the standard alpha, because the same paint
                // draws the line below.
                paint.style = Paint.Style.STROKE
                paint.color = Color.WHITE
                paint.alpha = lineAndTextStandardAlpha
            }
            if (i % beatStepSize == 0) { // Beat marker

                // True on the first beat of each 4-beat group, which gets a full-height line.
                val isQuarterMarker = i % (beatStepSize * 4) == 0
                paint.color = Color.WHITE
                paint.alpha = lineAndTextStandardAlpha

                drawY = if(isQuarterMarker) {
                    (height - lineHeightForMeasure).roundToInt()
                } else {
                    (height - lineHeightForBeat).roundToInt()
                }

                // Steps per 4-beat measure; factor 4 gives 16.
                val measureSlashNumberStepSize = (beatFactor * 4f).roundToInt() // 4 beats per measure * beat factor
                if (shouldWriteMeasureOnly) {
                    if (isQuarterMarker){
                        val bumber = i / measureSlashNumberStepSize + 1
                        val text = "$bumber"

                        textPaint.textSize = ruleTextSize.toFloat()

                        canvas.drawText(text, drawX + viewOffsetForDisplay, yTextPosition, textPaint)
                    }
                } else {
                    // Example with factor 4 and i = 20: the measure is 20 / 16 + 1 = 2 and the
                    // beat is 20 / 4 % 4 + 1 = 2, giving "2." followed by a smaller "2".
                    val bumber = i / measureSlashNumberStepSize + 1
                    val text = "$bumber."

                    textPaint.textSize = ruleTextSize.toFloat()
                    textPaint.getTextWidths(text, textWidths)

                    var timelineTempX = drawX + viewOffsetForDisplay
                    canvas.drawText(text, timelineTempX, yTextPosition, textPaint)
                    // Advance x past the measure label so the beat number follows it.
                    for (bumberIndex in text.indices)
                        timelineTempX += textWidths[bumberIndex]
                    val beatnumber = i / beatStepSize % 4 + 1

                    textPaint.textSize = ruleSecondTextSize.toFloat()

                    canvas.drawText("$beatnumber", timelineTempX, yTextPosition, textPaint)
                }
            }
            else {
                // Steps between beats get a short grey tick in the paint's opaque grey.
                drawY = (height - lineHeightForQuarterBeat).roundToInt()
                paint.color = 0xff555555.toInt()
            }

            canvas.drawLine(drawX, drawY.toFloat(), drawX, height.toFloat(), paint)
        }
    }

    private fun drawLinesPerMeasure(canvas: Canvas, numOfSteps: Int, yTextPosition: Float) {
        val drawY = (height - lineHeightForMeasure).roundToInt()
        // One step here is a measure of 4 beats.
        val beatSizeUnitPerMeasureFactor = beatSize * 4f
        val viewOffsetForDisplay = 8 * resources.displayMetrics.density

        paint.alpha = lineAndTextStandardAlpha

        // Only draw measures close to the visible part of the parent
        val drawingMin = scrollX - beatSizeUnitPerMeasureFactor*2
        val drawingMax = (parent as ViewGroup).width + scrollX + beatSizeUnitPerMeasureFactor * 2

        for (i in 0 until numOfSteps) {
            val drawX = beatSizeUnitPerMeasureFactor * i

            if (drawX < drawingMin || drawX > drawingMax){
                continue
            }
            // Alternate measures are shaded with a band one measure wide.
            if (i % 2 == 0) {
                paint.color = alternativeColor

                paint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawRect(drawX, 0f, beatSizeUnitPerMeasureFactor * (i + 1), height.toFloat(), paint)

                paint.style = Paint.Style.STROKE
                paint.color = Color.WHITE
                paint.alpha = lineAndTextStandardAlpha
            }

            val text = "${i+1}"
            textPaint.textSize = ruleTextSize.toFloat()
            // Narrow beats under 12 dp get the smaller label size.
            if (beatSize < 12 * resources.displayMetrics.density){
                textPaint.textSize = ruleSecondTextSize.toFloat()
            }
            canvas.drawText(text, drawX + viewOffsetForDisplay, yTextPosition, textPaint)

            canvas.drawLine(drawX, drawY.toFloat(), drawX, height.toFloat(), paint)
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }



    /** Number of drawn steps per beat for the given granularity. */
    private fun getBeatFactorFromGranularity(granularity: Int): Float{
        // Factor = steps per beat: 0 → 16, 1 → 4, 3 → 1/4, 4 → 1/16, and any other value → 1.
        return when (granularity) {
            1 -> {
                4f
            }
            0 -> {
                16f
            }
            3 -> {
                1/4f
            }
            4 -> {
                1/16f
            }
            else -> 1f
        }
    }

    companion object {
        private const val HORIZONTAL = 0
        /**
         * Matches the integer value of android:orientation for vertical, as read in init.
         */
        private const val VERTICAL = 1
    }
}
