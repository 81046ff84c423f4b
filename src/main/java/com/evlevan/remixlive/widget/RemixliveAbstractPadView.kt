/*
 * Base view for one pad in a pad grid. It shows a centered loading spinner, keeps the pad's name,
 * play mode and quantize label in sync with pad data, and turns player states into drawable states
 * that the layered background reacts to. Pad data comes in through onPadChanged, which updates the
 * shared fields and then hands off to setupEmptyPad or setupPadWithNewInfos in the subclass.
 * Player states come in through playerStateChanged, which clears every waiting, recording and
 * blink flag before setting the ones for the new state and calling onPlayerStateChanged.
 * BlinkingCentral drives blinking through doBlink, and finishTransition ends it. The border
 * follows dragging first, then focus.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Looper
import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import com.evlevan.common.controllers.PadController
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.common.utils.BlinkingCentral
import com.evlevan.common.utils.ColorUtils
import com.evlevan.common.utils.ParamConverterUtils
import com.evlevan.common.utils.Utils
import com.evlevan.common.widgets.AbstractPadView
import com.evlevan.remixlive.R
import com.evlevan.remixlive.drawable.PadLayerDrawable
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Implementing BlinkingClient lets BlinkingCentral call doBlink and finishTransition. The view is
 * unregistered from it on detach and on every player state change.
 */
abstract class RemixliveAbstractPadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractPadView(context, attrs, defStyleAttr), BlinkingCentral.BlinkingClient {

    /**
     * Read from resources once, at construction.
     */
    val drawPadForTablet = resources.getBoolean(R.bool.is_tablet)
    var padName = ""
    /**
     * Any value of zero or below produces no quantize label in refreshQuantizeLayout, so -1 means
     * none.
     */
    var quantize = -1f
    var isEmpty = true

    /**
     * Added as a child in init, measured to a fixed size in onMeasure and centered in onLayout.
     * onPadLoading shows it and onPadChanged hides it.
     */
    val loadingView: ProgressBar = ProgressBar(context)

    val padNameTextPaint: TextPaint
    val padIndicatorsTextPaint: TextPaint

    val backgroundLayerDrawable: PadLayerDrawable
    
    /**
     * Both layouts are null when their text is empty or the available width is negative. Otherwise
     * checkTextLayoutIfNeeded receives them back so it can reuse an existing BoringLayout.
     */
    var padNameTextLayout: Layout? = null
    var quantizeTextLayout: Layout? = null
    var playModeId = 0


    init {
        // The spinner is square, with pad_progress_size used for both sides. onMeasure later reads
        // these layout params as exact sizes.
        addView(loadingView, resources.getDimensionPixelSize(R.dimen.pad_progress_size), resources.getDimensionPixelSize(R.dimen.pad_progress_size))
        setupPadding()

        padNameTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        padIndicatorsTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        padIndicatorsTextPaint.color = Color.WHITE

        backgroundLayerDrawable = PadLayerDrawable(context, Color.TRANSPARENT)

        // On Lollipop and later, a white ripple wraps the layer drawable and is clipped by a
        // rounded-rect mask. Older versions use the layer drawable alone.
        if (Utils.hasLollipop()) {
            val rippleColor = ColorStateList.valueOf(Color.WHITE)
            background = HackedRippleDrawable(rippleColor, backgroundLayerDrawable, BackgroundLayerMask())
        } else {
            background = backgroundLayerDrawable
        }

        // A view that holds children skips its own drawing by default, so drawing has to be turned
        // on here.
        setWillNotDraw(false)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    var isPadDragging = false
        set(isDragging) {
            if (field == isDragging) return
            field = isDragging
            updateBorder()
        }
        get() = field

    var isPadFocused = false
        set(isFocused) {
            if (field == isFocused) return
            field = isFocused
            updateBorder()
        }
        get() = field

    /**
     * Written only by onControlledByTimeline.
     */
    protected var isControlledByTimeline: Boolean = false

    /**
     * connectToPadController sets this to false while it runs, so pad changes triggered by
     * connecting don't fire the ripple.
     */
    var displayRippleWhenEdited = true

    val paddedWidth: Int
        get() = width - paddingLeft - paddingEnd

    private var lockedPad = false

    open fun getLockedPad(): Boolean {
        return lockedPad
    }

    /**
     * The comparison goes through the open getter, so an overriding getter decides whether the
     * call changes anything.
     */
    open fun setLockedPad(isLockedPad: Boolean) {
        if (isLockedPad == getLockedPad()) {
            return
        }

        lockedPad = isLockedPad

        invalidate()
    }

    abstract fun onPlayerStateChanged(state: Int)

    fun setupPadding() {
        // Density is rounded before the multiplication, so a density of 2.625 gives 3 * 4 = 12 px
        // on each side rather than 10.5.
        setPadding(resources.displayMetrics.density.roundToInt() * 4, paddingTop, resources.displayMetrics.density.roundToInt() * 4, paddingBottom)
    }

    /**
     * Each channel is blended linearly: a factor of 1 gives the active color and 0 the passive
     * one. For example, active red 200, passive red 100 and factor 0.25 give 50 + 75 = 125, and
     * toInt truncates. Color.rgb makes the result fully opaque.
     */
    open fun setAnimationTransitionFactor(transitionFactor: Float) {
        val colorId = backgroundLayerDrawable.currentColorID
        val activeRgb = ColorUtils.getPadActiveColor(colorId)
        val inactiveRgb = ColorUtils.getPadPassiveColor(colorId)

        val redComp = (Color.red(activeRgb) * transitionFactor + Color.red(inactiveRgb) * (1 - transitionFactor)).toInt()
        val blueComp = (Color.blue(activeRgb) * transitionFactor + Color.blue(inactiveRgb) * (1 - transitionFactor)).toInt()
        val greenComp = (Color.green(activeRgb) * transitionFactor + Color.green(inactiveRgb) * (1 - transitionFactor)).toInt()
        backgroundLayerDrawable.setTransitionColor(Color.rgb(redComp, greenComp, blueComp))
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    fun startPadSelectedAnimation() {
        val blink = AnimationUtils.loadAnimation(context, R.anim.fast_fade)
        // A repeat count of 3 with reverse mode plays the fade four times, alternating out and
        // back.
        blink.repeatCount = 3
        blink.repeatMode = Animation.REVERSE
        startAnimation(blink)
    }

    fun stopPadSelectedAnimation() {
        clearAnimation()
    }

    /**
     * Recording takes priority over wait-off, which takes priority over blinking. Each case
     * reserves one extra slot. A blinkState of 0 still reserves the slot but merges nothing, while
     * -1 means no blinking at all.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {

        val drawableState: IntArray

        if (isRecording) {
            drawableState = super.onCreateDrawableState(extraSpace + 1)
            View.mergeDrawableStates(drawableState, STATE_RECORD_ON)
        } else if (isWaitingOff) {
            drawableState = super.onCreateDrawableState(extraSpace + 1)
            View.mergeDrawableStates(drawableState, STATE_WAIT_OFF)
        } else if (blinkState >= 0) {
            drawableState = super.onCreateDrawableState(extraSpace + 1)
            if (blinkState > 0) {
                View.mergeDrawableStates(drawableState, STATE_BLINK_ON)
            }
        } else
            drawableState = super.onCreateDrawableState(extraSpace)
        return drawableState
    }

    override fun onPadLoading(padController: PadController) {
        loadingView.visibility = View.VISIBLE
    }

    override fun onPadModeChanged(oldMode: Int, newMode: Int) {
        invalidate()
    }

    /**
     * A pad with no info or an empty file path is treated as empty. Otherwise only the fields
     * whose keys are in paramKeys are copied, and the whole padInfo still goes to the subclass.
     */
    override fun onPadChanged(padInfo: PadWrapperInfo?, paramKeys: Set<Int>) {
        loadingView.visibility = View.GONE
        if (padInfo == null || TextUtils.isEmpty(padInfo.filePath)) {
            isSelected = false
            isEmpty = true
            padName = ""
            backgroundLayerDrawable.setEmpty(true)
            setupEmptyPad(padInfo)
        } else {
            isEmpty = false
            backgroundLayerDrawable.setEmpty(false)

            // 5: name, 6: play mode, 14: quantize
            if (paramKeys.contains(5)) {
                padName = padInfo.name
                invalidate()
            }
            if (paramKeys.contains(6)) {
                playModeId = padInfo.playModeId
                invalidate()
            }
            if (paramKeys.contains(14)) {
                quantize = padInfo.quantize
                refreshQuantizeLayout()
            }
            setupPadWithNewInfos(padInfo, paramKeys)
        }
        // The ripple is forced only in mode 1 and only while displayRippleWhenEdited is true.
        if (Utils.hasLollipop() && background is HackedRippleDrawable && currentMode == 1 && displayRippleWhenEdited) {
            (background as HackedRippleDrawable).forceRippleAnimation()
        }
    }

    abstract fun setupEmptyPad(padInfo: PadWrapperInfo?)

    abstract fun setupPadWithNewInfos(padInfo: PadWrapperInfo, paramKeys: Set<Int>)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val lp = loadingView.layoutParams
        // The layout params set in init are used as exact sizes, whatever specs the parent passes.
        loadingView.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Only the loading view is positioned here. For example, a 200 x 200 pad with a 48 px
        // spinner places it at 76..124 on both axes.
        loadingView.layout((width - loadingView.measuredWidth) / 2, (height - loadingView.measuredHeight) / 2, (width + loadingView.measuredWidth) / 2, (height + loadingView.measuredHeight) / 2)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // In touch mode focus changes leave the border alone, so only key or D-pad focus shows the
        // focused border.
        if (isInTouchMode) {
            return
        }
        isPadFocused = gainFocus
    }

    /**
     * Single-line text that fits BoringLayout reuses the passed BoringLayout through
     * replaceOrMake, ellipsized at the end to availableWidth. Anything else becomes a
     * StaticLayout. If that layout needs more than two lines, it is rebuilt to at most two lines.
     */
    fun checkTextLayoutIfNeeded(layoutToCheck: Layout?, currentText: String, textPaintToUse: TextPaint, useBoring: Boolean = true, availableWidth: Int = paddedWidth, alignment: Layout.Alignment = Layout.Alignment.ALIGN_CENTER): Layout? {
        if (TextUtils.isEmpty(currentText) || availableWidth < 0) {
            return null
        }
        var layout: Layout? = null

        //        this is the part where if we already have a layout and
        //        text hasn't change we don't recreate it it's pretty cheap
        //        but still better than nothing

        if (useBoring) {
            val boringMetrics = BoringLayout.isBoring(currentText, textPaintToUse)
            if (boringMetrics != null) {
                layout = if (layoutToCheck is BoringLayout)
                    layoutToCheck.replaceOrMake(currentText, textPaintToUse,
                            boringMetrics.width, alignment, 1f, 1f, boringMetrics, true, TextUtils.TruncateAt.END, availableWidth)
                else {
                    BoringLayout.make(currentText, textPaintToUse,
                            boringMetrics.width, alignment, 1f, 1f, boringMetrics, true, TextUtils.TruncateAt.END, availableWidth)
                }
            }
        }
        if (layout == null) {
            if (Utils.hasMarshMallow()) {
                // On Marshmallow and later the builder is used. Older versions use the deprecated
                // constructor.
                val builder = StaticLayout.Builder.obtain(currentText, 0, currentText.length, textPaintToUse, availableWidth)
                builder.setAlignment(alignment)
                builder.setEllipsize(TextUtils.TruncateAt.MIDDLE)
                layout = builder.build()
            } else {
                layout = StaticLayout(currentText, 0, currentText.length, textPaintToUse, availableWidth, alignment, 1f, 1f, true, TextUtils.TruncateAt.END, availableWidth)
            }
            // For a two-line cap before Marshmallow, the text itself is shortened by
            // ellipsizeManuallyForAndroidBelowM.
            if (layout.lineCount > 2) {
                if (Utils.hasMarshMallow()) {
                    val builder = StaticLayout.Builder.obtain(currentText, 0, currentText.length, textPaintToUse, availableWidth)
                    builder.setAlignment(alignment)
                    builder.setMaxLines(2)
                    builder.setEllipsize(TextUtils.TruncateAt.END)
                    layout = builder.build()
                } else {
                    layout = ellipsizeManuallyForAndroidBelowM(layout, currentText, textPaintToUse, availableWidth, alignment)
                }
            }
        }
        return layout
    }

    private fun ellipsizeManuallyForAndroidBelowM(staticLayout: StaticLayout, currentText: String, textPaintToUse: TextPaint, availableWidth: Int = paddedWidth, alignment: Layout.Alignment = Layout.Alignment.ALIGN_CENTER): StaticLayout {
        // n is half the length of the second line. The result keeps the first n characters, then
        // "...", then the last n - 1 characters. For example, a second line covering characters 10
        // to 30 gives n = 10, so 10 characters + "..." + 9 characters.
        val charToStartEllipsize = staticLayout.getLineStart(1)
        val numberOfCharToEllipsize = (staticLayout.getLineEnd(1) - charToStartEllipsize) / 2
        val finalText = if (numberOfCharToEllipsize > 0) {
            val begin = currentText.substring(0, numberOfCharToEllipsize)
            val end = currentText.substring(currentText.length - (numberOfCharToEllipsize - 1))
            begin + "..." + end
        } else {
            val begin = currentText.substring(0, charToStartEllipsize)
            begin + "..."
        }
        return StaticLayout(finalText, 0, finalText.length, textPaintToUse, availableWidth, alignment, 1f, 1f, true, TextUtils.TruncateAt.MIDDLE, availableWidth)
    }


    /**
     * These have no setters, so callers that change isWaitingOff must refresh the drawable state
     * themselves, as state 1 in playerStateChanged does.
     */
    var isWaitingOn = false
    var isWaitingOff = false

    var isRecording = false
        set(isRecording) {
            if (field == isRecording) {
                return
            }

            field = isRecording
            invalidate()
            // onCreateDrawableState reads this flag, so the state set is rebuilt whenever it
            // changes.
            refreshDrawableState()
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // true when the width is more than about 1.4 times the height
        betterDisplayedInHorizontal = (width * 0.7f > height)
        // The layer drawable always covers the whole view.
        backgroundLayerDrawable.setBounds(0, 0, w, h)
        // indicator text scales with the smaller side, with a minimum size
        padIndicatorsTextPaint.textSize = Math.max(min(w, h) * 0.16f, resources.getDimension(R.dimen.pad_quantize_min_text_size))
        // Both the text size and paddedWidth may have changed, so the quantize layout is rebuilt.
        refreshQuantizeLayout()

    }


    var betterDisplayedInHorizontal: Boolean = false

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }

    fun refreshQuantizeLayout() {
        val quantizeString: String
        // A positive quantize is turned into text by ParamConverterUtils. A value of zero or below
        // becomes an empty string, which checkTextLayoutIfNeeded maps to null.
        if (quantize > 0) {
            quantizeString = ParamConverterUtils.getRepresentableStringFromFloat(quantize)
        } else {
            quantizeString = ""
            quantizeTextLayout = null
        }
        quantizeTextLayout = checkTextLayoutIfNeeded(quantizeTextLayout, quantizeString, padIndicatorsTextPaint)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
    }

    /**
     * These are custom state attributes merged in onCreateDrawableState, for the background's
     * state lists.
     */
    private val STATE_RECORD_ON = intArrayOf(R.attr.state_record)

    private val STATE_BLINK_ON = intArrayOf(R.attr.state_blink_on)

    private val STATE_WAIT_OFF = intArrayOf(R.attr.state_wait_off)


    override fun doBlink(onState: Boolean) {
        // The value 1 merges STATE_BLINK_ON, while 0 keeps the slot reserved but merges nothing.
        val newState = if (onState) 1 else 0
        blinkState = newState
        refreshDrawableState()
        invalidate()
    }

    override fun finishTransition() {
        // This may be called off the main thread, where the drawable state and invalidate() must
        // not be touched. post() runs the update on the main thread instead.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            post { finishTransition() }
        } else {
            // Setting -1 removes the blink slot from the drawable state entirely.
            blinkState = -1
            refreshDrawableState()
            invalidate()
        }
    }

    override fun onDetachedFromWindow() {
        // Unregistering here stops BlinkingCentral from calling a view that has left the window.
        BlinkingCentral.blinkingCentral.unRegisterClient(this)
        super.onDetachedFromWindow()
    }

    var blinkState = -1

    fun playerStateChanged(stateNumber: Int) {
        // All flags and blinking are cleared first, so nothing carries over from the previous
        // state. Clearing isRecording already refreshes the drawable state if it was set.
        isWaitingOff = false
        isWaitingOn = false
        isRecording = false
        blinkState = -1
        BlinkingCentral.blinkingCentral.unRegisterClient(this)
        when (stateNumber) {
            -1 -> {
                padName = ""
                quantize = 0f
                refreshQuantizeLayout()
                isSelected = false
                invalidate()
            }
            0 -> {
                isSelected = false
            }
            // Wait-off changes the drawable state. Wait-on in state 3 only triggers a redraw.
            1 -> {
                isWaitingOff = true
                refreshDrawableState()
                invalidate()
            }
            2 -> {
                isSelected = true
            }
            3 -> {
                isWaitingOn = true
                invalidate()
            }
            // States 4, 5 and 6 all show as selected and recording. Unlisted numbers only get the
            // reset above.
            4, 5, 6 -> {
                isSelected = true
                isRecording = true
                invalidate()
            }
            else -> {
            }
        }
        onPlayerStateChanged(stateNumber)
    }

    fun onControlledByTimeline(padTimelinePlaying: Boolean) {
        // The pad counts as controlled only while its timeline plays and the engine isn't
        // recording a song sequence.
        val controlByTimelineMomency = if (padTimelinePlaying) {
            // without an engine the current state is kept
            val engine = RLEngine.instance ?: return
            !engine.isSongSequenceRecording
        } else false
        isControlledByTimeline = controlByTimelineMomency
        invalidate()
    }

    override fun connectToPadController(padController: PadController?) {
        // The flag is restored after super returns, so any onPadChanged during connecting skips
        // the forced ripple.
        displayRippleWhenEdited = false
        super.connectToPadController(padController)
        displayRippleWhenEdited = true
    }

    override fun hasOverlappingRendering(): Boolean {
        return true
    }

    private fun updateBorder() {
        // Dragging (2) wins over focus (1), which wins over no border (0).
        if (isPadDragging) {
            backgroundLayerDrawable.setBorderType(2)
        } else if (isPadFocused) {
            backgroundLayerDrawable.setBorderType(1)
        } else {
            backgroundLayerDrawable.setBorderType(0)
        }

        invalidate()
    }

    /**
     * Used as the ripple's mask in init, so the ripple is clipped to this rounded rect.
     */
    class BackgroundLayerMask : Drawable() {

        val boundsF = RectF()
        val maskPaint = Paint()
        var roundedCorner = 0f

        override fun onBoundsChange(bounds: Rect) {
            super.onBoundsChange(bounds)

            // The radius is 7% of the shorter side. For example, bounds of 200 x 150 give 10.5.
            val cornerRadius = min(bounds.height(), bounds.width()) * PAD_ROUNDED_CORNER_PERCENTAGE

            roundedCorner = cornerRadius

            boundsF.set(bounds.left.toFloat(), bounds.top.toFloat(),
                    bounds.right.toFloat(), bounds.bottom.toFloat())
        }

        override fun draw(canvas: Canvas) {
            canvas.drawRoundRect(boundsF, roundedCorner, roundedCorner, maskPaint)
        }

        /**
         * Alpha and color filter are ignored, because only the mask's shape is used.
         */
        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }
    }

    var transientPlayerIdx: Int? = null

    companion object {

        private val PAD_ROUNDED_CORNER_PERCENTAGE = 0.07f
    }


}
