/*
 * Draws one pad as a FrameLayout: a colored layer background, a title, a quantize label in the
 * top-right corner, a clock or step indicator and a sequence pictogram when a sample is loaded,
 * and edit or record overlays when focused. onPadChanged applies pad data and onPadLoading shows a
 * centered spinner. playerStateChanged resets the wait, blink and record flags, then sets them per
 * state. onCreateDrawableState turns those flags into custom drawable states, and
 * drawableStateChanged passes them to the child drawables. States 3 and 4 register with
 * BlinkingCentral, which drives doBlink and finishTransition. onSizeChanged computes every bound
 * and builds the text layouts once the width is known.
 */
package com.evlevan.remixlive.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evlevan.common.utils.Utils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.controllers.PackController;
import com.evlevan.remixlive.controllers.PadController;
import com.evlevan.remixlive.controllers.TrackController;
import com.evlevan.remixlive.database.RemixLiveDatabaseHelper;
import com.evlevan.remixlive.drawable.ClockDrawable;
import com.evlevan.remixlive.drawable.PadEditDrawable;
import com.evlevan.remixlive.drawable.PadLayerDrawable;
import com.evlevan.remixlive.drawable.PadRecDrawable;
import com.evlevan.remixlive.drawable.StepDrawable;
import com.evlevan.remixlive.objects.PadWrapperInfo;
import com.evlevan.remixlive.utils.BlinkingCentral;
import com.evlevan.remixlive.utils.ColorUtils;
import com.evlevan.remixlive.utils.ParamConverterUtils;

import java.util.Set;

/**
 * Besides the pad data and blink callbacks, the player drives this view through
 * playerStateChanged, playerStepChanged and playerProgressChanged.
 */
public final class PadView extends FrameLayout implements PadController.PadChangedListener, BlinkingCentral.BlinkingClient
{
    private TextPaint padTitleTextPaint;
    private String padTitleString;
    /**
     * Stays null until checkTitleLayoutIfNeeded runs with a nonzero width; onDraw skips the title
     * while it is null.
     */
    private Layout padTitleLayout;

    /**
     * Built by reworkQuantizeString, which onSizeChanged calls. onDraw reads it without a null
     * check whenever edit mode and recording are both off.
     */
    private Layout quantizeLayout;
    /**
     * Only values above zero produce label text, so the initial -1 and the 0 set by player state
     * -1 both give an empty label.
     */
    private float currentQuantize = -1;

    /**
     * Drives the white border in onDraw and, together with editMode or recMode, which overlay is
     * drawn.
     */
    boolean focused;
    boolean isOverDrag = false;
    boolean showClock = false;
    boolean editMode = false;
    boolean recMode = false;
    /**
     * Picks the sequence pictogram in onDraw and the fixed sequence color when the color parameter
     * changes.
     */
    boolean isSequence = false;

    ClockDrawable clockDrawable;
    StepDrawable stepDrawable;
    Drawable sequenceDrawable;
    PadLayerDrawable padLayerDrawable;
    PadEditDrawable padEditDrawable;
    PadRecDrawable padRecDrawable;
    ProgressBar loading;

    /**
     * 0 colors an empty pad by its own column; any other value colors it by the first or last
     * column, depending on which half it sits in.
     */
    private int gridType = 0;
    /**
     * Set by doBlink and reset to -1 by playerStateChanged and finishTransition.
     */
    private int blinkState = -1; // -1 is none | 0 is off | 1 is on
    /**
     * Set only by player state 1; it outranks blink and record in onCreateDrawableState.
     */
    private boolean isWaitingOff = false;
    /**
     * Set by player states 4 and 5; while true, onDraw hides the clock or step indicator, the
     * quantize label and the pictogram.
     */
    private boolean isRecording = false;
    /**
     * 0 selects the clock drawable in step mode; any other value selects the step drawable.
     */
    private int playModeId;
    /**
     * Assigned only in init, to the same value given to clockDrawable.setInactiveColor; used as
     * the title color in state 2 and during blink-on phases.
     */
    private int activeTextColor;

    public PadView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @TargetApi(21)
    public PadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PadView(Context context)
    {
        // Chains through the two- and three-argument constructors, so init runs exactly once per
        // construction.
        this(context, null);
    }

    public PadView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Custom state attributes that onCreateDrawableState merges in; child drawables receive them
     * through drawableStateChanged.
     */
    private final static int[] STATE_RECORDING = {R.attr.state_record};
    private final static int[] STATE_BLINK_ON = {R.attr.state_blink_on};
    private final static int[] STATE_WAIT_OFF = {R.attr.state_wait_off};

    private void init()
    {
        padTitleTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        padTitleTextPaint.setColor(Color.WHITE);
        padTitleTextPaint.setTextSize(getResources().getDimension(R.dimen.pad_text_size));
        padTitleTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        padLayerDrawable = new PadLayerDrawable(getContext(), 0);
        clockDrawable = new ClockDrawable(getContext(), 4, 128, false);
        stepDrawable = new StepDrawable(getContext());
        clockDrawable.setInactiveColor(Integer.MIN_VALUE);
        activeTextColor = Integer.MIN_VALUE;
        padEditDrawable = new PadEditDrawable(getResources());
        padRecDrawable = new PadRecDrawable(getResources());
        sequenceDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.picto_sequence, null);

        // The spinner is this view's only child. It is hidden by onPadChanged and shown again by
        // onPadLoading.
        loading = new ProgressBar(getContext());

        // The spinner is square, one dimension resource on each side; the gravity applies because
        // FrameLayout.LayoutParams carries it.
        addView(loading, getResources().getDimensionPixelSize(R.dimen.pad_progress_size), getResources().getDimensionPixelSize(R.dimen.pad_progress_size));
        ((LayoutParams) loading.getLayoutParams()).gravity = Gravity.CENTER;

        // A ViewGroup skips onDraw by default, so this flag must be cleared for any of the pad's
        // own drawing to appear.
        setWillNotDraw(false);
    }

    public void setGridType(int gridType)
    {
        this.gridType = gridType;
        invalidate();
    }

    /**
     * Does not invalidate. Before the first layout the width is 0, so the title layout is built
     * later by onSizeChanged.
     */
    public void setTitle(String titleString)
    {
        padTitleString = titleString;
        checkTitleLayoutIfNeeded();
    }

    /**
     * Paint order is background, clock or step, title, quantize label and pictogram, then the
     * overlay, so the overlays sit on top.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Edit and record modes draw their own overlay, so the white focus border appears only
        // outside them.
        if(focused && !editMode && !recMode )
        {
            padLayerDrawable.setWhiteBorder(true);
        }
        else
            padLayerDrawable.setWhiteBorder(false);

        padLayerDrawable.draw(canvas);

        // showClock is true only for a pad with a file, so step mode means a loaded pad that is
        // neither being edited nor recording.
        boolean isStepMode = showClock && !editMode && !isRecording;
        if(isStepMode)
        {
            if(playModeId == 0)
                clockDrawable.draw(canvas);
            else
                stepDrawable.draw(canvas);
        }

        // save and restore keep the title translation from shifting the quantize label drawn next.
        canvas.save();
        if(isStepMode)
        {
            // Puts the title under the clock. With w = h = 200, the clock spans y 20 to 100 and
            // the title starts at 110.
            canvas.translate(0, getHeight() * .55f);
        }
        else if(padTitleLayout != null)
        {
            // Centers the title vertically; with h = 200 and a 40 px tall layout it is shifted
            // down by 80.
            canvas.translate(0, (getHeight()-padTitleLayout.getHeight()) * .5f);
        }
        if(padTitleLayout != null) padTitleLayout.draw(canvas);
        canvas.restore();

        if(!editMode && !isRecording)
        {
            canvas.save();
            // Right-aligns the label at 90% of the width, 5% down; with w = h = 200 and a 30 px
            // wide label it is drawn at (150, 10).
            canvas.translate(getWidth() * .9f - quantizeLayout.getWidth(), getHeight() * .05f);
            quantizeLayout.draw(canvas);
            canvas.restore();

            if(isSequence)
                sequenceDrawable.draw(canvas);
        }

        // When both modes are set, the edit overlay wins.
        if(focused && editMode)
            padEditDrawable.draw(canvas);
        else if(focused && recMode)
            padRecDrawable.draw(canvas);
    }

    /**
     * Declaring overlapping content makes the framework apply view alpha to the composited result
     * rather than to each drawn part.
     */
    @Override
    public boolean hasOverlappingRendering()
    {
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both text layouts depend on the view width, so they are rebuilt on each size change.
        checkTitleLayoutIfNeeded();
        reworkQuantizeString();
        padLayerDrawable.setBounds(0, 0, w, h);
        padEditDrawable.setBounds(0, 0, w, h);
        padRecDrawable.setBounds(0,0,w,h);

        int minSize = Math.min(w, h);
        // The clock is a square of 40% of the shorter side, 10% of the height down. With w = 200
        // and h = 300 this gives size 80, top 30 and bounds (60, 30, 140, 110).
        int sizeClock = (int) (0.4f * minSize + .5f);
        int topClock = (int) (0.1f * h + .5f);
        clockDrawable.setBounds(
                (w - sizeClock) >> 1,
                topClock,
                (w + sizeClock) >> 1,
                topClock + sizeClock);

        // The step bar is 60% of the width and centered vertically within the clock square. With w
        // = 200, size 80, top 30 and a bar height of 10, the bounds are (40, 65, 160, 75).
        int stepHeight = getResources().getDimensionPixelSize(R.dimen.step_drawable_height);
        int stepWidth = (int)(0.6f * w + 0.5f);
        stepDrawable.setBounds(
                (w - stepWidth) >> 1,
                topClock + ((sizeClock - stepHeight) >> 1),
                (w + stepWidth) >> 1,
                topClock + ((sizeClock + stepHeight) >> 1));

        // The pictogram is a square of 15% of the shorter side in the top-left corner, facing the
        // quantize label on the right.
        int sizeSequencePicto = (int) (0.15f * minSize + 0.5f);
        int topSequence = (int) (0.05f * h + 0.5f);
        int leftSequence = (int) (0.1f * w + 0.5f);
        sequenceDrawable.setBounds(
                leftSequence,
                topSequence,
                leftSequence + sizeSequencePicto,
                topSequence + sizeSequencePicto);
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // Only these four drawables receive the state; the edit and record overlays do not.
        padLayerDrawable.setState(getDrawableState());
        clockDrawable.setState(getDrawableState());
        stepDrawable.setState(getDrawableState());
        sequenceDrawable.setState(getDrawableState());
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Deselecting also zeroes the step progress. playerProgressChanged ignores updates while
        // the pad is unselected, so a stale bar would otherwise stay.
        clockDrawable.setShowCursor(selected);
        if(!selected)
            stepDrawable.setStepProgress(0);
        super.setSelected(selected);
    }

    /**
     * Priority is wait-off, then blink (plus record while recording), then record alone.
     * extraSpace grows by the number of states that may be merged; for example, state 4 in a
     * blink-on phase yields record plus blink_on, and in the off phase record only.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        final int[] drawableState;
        if(isWaitingOff)
        {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_WAIT_OFF);
        }
        else if(blinkState >= 0)
        {
            if(isRecording)
            {
                drawableState = super.onCreateDrawableState(extraSpace + 2);
                mergeDrawableStates(drawableState, STATE_RECORDING);
                if(blinkState > 0)
                    mergeDrawableStates(drawableState, STATE_BLINK_ON);
            }
            else
            {
                drawableState = super.onCreateDrawableState(extraSpace + 1);
                if(blinkState > 0)
                    mergeDrawableStates(drawableState, STATE_BLINK_ON);
            }
        }
        else if(isRecording)
        {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_RECORDING);
        }
        else
        {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    /**
     * Lays out the title at full view width, ellipsizing to the padded width. If that takes more
     * than two lines, the title is shortened around its middle and laid out again, and the second
     * result is not checked again.
     */
    private void checkTitleLayoutIfNeeded()
    {
        // With no width there is nothing to measure; onSizeChanged calls this again once the size
        // is known.
        if(getWidth() == 0) return;
        if(padTitleString == null) padTitleString = "";
        StaticLayout test = new StaticLayout(padTitleString, 0, padTitleString.length(), padTitleTextPaint, getWidth(),
                Layout.Alignment.ALIGN_CENTER, 1, 1, true, TextUtils.TruncateAt.MIDDLE,
                getWidth() - getPaddingLeft() - getPaddingRight());
        if(test.getLineCount() > 2)
        {
            final int indexStart = test.getLineStart(1);
            final int indexEnd = test.getLineEnd(1);
            // Half the length of the second line. If it spans indices 12 to 22 of a 30-character
            // title, middleChar is 5, and the result is the first 5 characters, "...", then the
            // last 4.
            final int middleChar = (indexEnd - indexStart) / 2;
            final String padTruncatedString;
            // A second line of 0 or 1 characters gives middleChar 0, so the title is cut at the
            // start of that line instead.
            if(middleChar > 0)
                padTruncatedString = padTitleString.substring(0, middleChar) + "..." + padTitleString.substring(padTitleString.length() - (middleChar - 1));
            else
                padTruncatedString = padTitleString.substring(0, indexStart) + "...";
            test = new StaticLayout(padTruncatedString, 0, padTruncatedString.length(), padTitleTextPaint, getWidth(),
                    Layout.Alignment.ALIGN_CENTER, 1, 1, true, TextUtils.TruncateAt.MIDDLE,
                    getWidth() - getPaddingLeft() - getPaddingRight());
        }
        padTitleLayout = test;
    }

    /**
     * Single-line text that BoringLayout accepts gets a BoringLayout, reusing the previous one
     * through replaceOrMake when possible; other text gets a StaticLayout. Either way
     * padTitleTextPaint is used, so the quantize label takes the title's size, typeface and
     * current color.
     */
    private Layout checkTextLayoutIfNeeded(Layout checkedLayout, String title)
    {
        if(title == null) title = "";
        final BoringLayout.Metrics isBoring = BoringLayout.isBoring(title, padTitleTextPaint);
        if(isBoring != null)
        {
            final Layout newLayout;
            if(checkedLayout == null || !(checkedLayout instanceof BoringLayout))
            {
                newLayout = BoringLayout.make(title, padTitleTextPaint, isBoring.width, Layout.Alignment.ALIGN_CENTER, 1, 1, isBoring, true, TextUtils.TruncateAt.MIDDLE, getWidth());
            }
            else
            {
                newLayout = ((BoringLayout) checkedLayout).replaceOrMake(title, padTitleTextPaint, isBoring.width, Layout.Alignment.ALIGN_CENTER, 1, 1, isBoring, true, TextUtils.TruncateAt.MIDDLE, getWidth());
            }
            return newLayout;

        }
        else
        {
            return new StaticLayout(title, 0, title.length(), padTitleTextPaint, getWidth(),
                    Layout.Alignment.ALIGN_CENTER, 1, 1, true, TextUtils.TruncateAt.MIDDLE,
                    getWidth());
        }
    }

    @Override
    public void onPadChanged(PadWrapperInfo newPadInfo, @NonNull Set<Integer> changedParams)
    {
        // Any pad update ends the loading state shown by onPadLoading.
        loading.setVisibility(View.GONE);
        // A pad with a file path applies only the parameters named in changedParams; anything else
        // is drawn as an empty pad in its column color.
        if(newPadInfo != null && !TextUtils.isEmpty(newPadInfo.filePath))
        {
            int startColor;
            if(changedParams.contains(5))
            {
                if(!TextUtils.isEmpty(newPadInfo.name))
                {
                    // Only the first space becomes a line break, so a name such as "Bass Loop" is
                    // drawn as two lines.
                    padTitleString = newPadInfo.name.replaceFirst(" ", "\n");
                }
                else
                    padTitleString = "";
            }
            if(changedParams.contains(6)) playModeId = newPadInfo.playModeId;
            if(changedParams.contains(10))
                isSequence = (newPadInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence);
            if(changedParams.contains(11)) clockDrawable.setNumBeatsAndMaxStep(newPadInfo.beats);
            if(changedParams.contains(14))
            {
                currentQuantize = newPadInfo.quantize;
                reworkQuantizeString();
            }
            if(changedParams.contains(6)) stepDrawable.setMode(newPadInfo.playModeId);
            if(changedParams.contains(24))
            {
                if(isSequence)
                    startColor = ColorUtils.SEQUENCE_COLOR_ID;
                else
                {
                    // A track color with a non-negative colorId wins; if there is no track info,
                    // or colorId is negative, the column's default color is used.
                    TrackController trackController = PackController.instance.getTrackControllerAt(newPadInfo.mixColIndex);
                    startColor = trackController.getTrackInfo() == null ? -1 : trackController.getTrackInfo().colorId;
                    if(startColor < 0) startColor = ColorUtils.getColorIDForCol(newPadInfo.mixColIndex);
                }
                padLayerDrawable.setCurrentColorID(startColor);
                int activeColor = ColorUtils.getPadActiveColor(startColor);
                clockDrawable.setWaitOffColor(activeColor);
                stepDrawable.setWaitOffColor(activeColor);
                // setIndeterminateTintList exists only from API 21, so older devices keep the
                // spinner's default tint.
                if( Utils.hasLollipop() )
                {
                    loading.setIndeterminateTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{activeColor}));
                }
            }
            // Turns on step-mode drawing in onDraw for every pad that has a file.
            showClock = true;
        }
        else
        {
            padTitleString = "";
            showClock = false;
            setSelected(false);
            isSequence = false;
            final int startColor;
            // The column tag must hold an Integer; if it is missing, unboxing the null throws.
            final int colNum = (Integer) getTag(R.id.colum_tag);
            if(newPadInfo != null)
            {
                startColor = ColorUtils.getColorIDForCol(newPadInfo.mixColIndex);
            }
            else if(gridType == 0)
            {
                startColor = ColorUtils.getColorIDForCol(colNum);
            }
            else
            {
                final int maxColNum = getResources().getInteger(R.integer.numCols);

                // With numCols = 8, columns 0 to 3 take column 0's color and columns 4 to 7 take
                // column 7's color.
                startColor = ColorUtils.getColorIDForCol(colNum < maxColNum / 2 ? 0 : maxColNum - 1);
            }
            padLayerDrawable.setCurrentColorID(startColor);
            final int activeColor = ColorUtils.getPadActiveColor(startColor);
            clockDrawable.setWaitOffColor(activeColor);
            stepDrawable.setWaitOffColor(activeColor);
            if( Utils.hasLollipop() )
            {
                loading.setIndeterminateTintList(new ColorStateList(new int[][]{new int[0]}, new int[]{activeColor}));
            }
        }
        // The title is laid out again only when the name parameter is in changedParams.
        if(changedParams.contains(5)) checkTitleLayoutIfNeeded();
        invalidate();
    }

    /**
     * Clears the title and clock and shows the spinner until the next onPadChanged.
     */
    @Override
    public void onPadLoading()
    {
        loading.setVisibility(View.VISIBLE);
        padTitleString = "";
        showClock = false;
        setSelected(false);
        checkTitleLayoutIfNeeded();
        invalidate();
    }

    public void setFocused(boolean isFocused)
    {
        focused = isFocused;
        invalidate();
    }

    @Override
    public boolean isFocused()
    {
        return focused;
    }

    public void setOverDrag(boolean isDrag)
    {
        isOverDrag = isDrag;
        invalidate();
    }

    /**
     * Step and progress updates are dropped unless the pad is selected.
     */
    public void playerStepChanged(int currentStep)
    {
        if(isSelected())
        {
            clockDrawable.setStep(currentStep);
            invalidate();
        }
    }

    public void playerProgressChanged(double progress)
    {
        if(isSelected())
        {
            stepDrawable.setStepProgress(progress);
            invalidate();
        }
    }

    public int getPlayModeId()
    {
        return playModeId;
    }

    public boolean isWaitingOff()
    {
        return isWaitingOff;
    }

    public void playerStateChanged(int state)
    {
        // Every state starts from a clean slate: no wait-off, no blink, no recording, and no blink
        // registration.
        isWaitingOff = false;
        blinkState = -1;
        BlinkingCentral.blinkingCentral.unRegisterClient(this);
        isRecording = false;
        switch (state)
        {
            // Drawn like an empty pad. A quantize of 0 gives an empty label.
            case -1:
                padTitleString = "";
                showClock = false;
                isSequence = false;
                currentQuantize = 0;
                reworkQuantizeString();
                setSelected(false);
                checkTitleLayoutIfNeeded();
                invalidate();
                break;
            case 0:
                // setSelected refreshes the drawable state, so cases 2 and 5 need no explicit
                // refreshDrawableState.
                setSelected(false);
                clockDrawable.setStep(0);
                padTitleTextPaint.setColor(Color.WHITE);
                // setSelected(false) refreshes only when the selection actually changes, so this
                // refresh is needed to clear the flags reset above when the pad was already
                // unselected.
                refreshDrawableState();
                invalidate();
                break;
            case 1:
                isWaitingOff = true;
                // The title takes the pad's active color, derived from the current layer color.
                padTitleTextPaint.setColor(ColorUtils.getPadActiveColor(padLayerDrawable.getCurrentColorID()));
                refreshDrawableState();
                invalidate();
                break;
            case 2:
                setSelected(true);
                padTitleTextPaint.setColor(activeTextColor);
                break;
            case 3:
                // The first on-phase is applied immediately; later toggles come from
                // BlinkingCentral.
                doBlink(true);
                BlinkingCentral.blinkingCentral.registerClient(this);
                break;
            case 4:
                isRecording = true;
                // Sets isRecording before blinking, so each phase merges the record state with or
                // without blink_on.
                doBlink(true);
                BlinkingCentral.blinkingCentral.registerClient(this);
                break;
            case 5:
                // The title becomes "REC" and recording is shown without blinking, so only the
                // record state is merged.
                padTitleString = "REC";
                checkTitleLayoutIfNeeded();
                isRecording = true;
                setSelected(true);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Drops the blink registration made in states 3 and 4 once the view leaves the window.
        BlinkingCentral.blinkingCentral.unRegisterClient(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void doBlink(boolean on)
    {
        // The title color and blink_on state alternate together: the active text color while on,
        // white while off.
        blinkState = on? 1: 0;
        padTitleTextPaint.setColor(on ? activeTextColor : Color.WHITE);
        refreshDrawableState();
        invalidate();
    }

    @Override
    public void finishTransition()
    {
        blinkState = -1;
        refreshDrawableState();
        // postInvalidate is used when called off the main thread, invalidate when called on it.
        if(Looper.getMainLooper() != Looper.myLooper())
            postInvalidate();
        else
            invalidate();
    }

    private void reworkQuantizeString()
    {
       String quantizeValue = "";
        // A value of zero or below leaves the label empty.
        if(currentQuantize > 0)
            quantizeValue = ParamConverterUtils.getRepresentableStringFromFloat(currentQuantize);
        quantizeLayout = checkTextLayoutIfNeeded(quantizeLayout, quantizeValue);
    }

    public void setEditMode(boolean isInEditMode)
    {
        // Edit mode hides the clock, quantize label and pictogram, and swaps the focus border for
        // the edit overlay.
        editMode = isInEditMode;
        invalidate();
    }

    public void setRecMode(boolean isInRecMode)
    {
        // Unlike isRecording, recMode affects only the focus border and overlay; the clock and
        // quantize label stay visible.
        recMode = isInRecMode;
        invalidate();
    }
}
