/*
 * Draws one pad of a sample grid: a coloured layered background, a clock or step indicator, a
 * centred title, a quantize label at the top right, a sequence icon and edit or record overlays.
 * Pad data reaches it through onPadChanged, and player state reaches it through
 * playerStateChanged. Both update shared flags such as showClock, isRecording and blinkState, then
 * invalidate. Blinking is driven by BlinkingCentral calling doBlink while the view is registered,
 * and custom drawable states are merged in onCreateDrawableState and pushed to every child
 * drawable. onSizeChanged must set the title text size and drawable bounds before the text layouts
 * are usable. A loading spinner child is sized in onMeasure and centred in onLayout.
 */
package com.evlevan.remixlive.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.controllers.TrackController;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.utils.BlinkingCentral;
import com.evlevan.common.utils.ColorUtils;
import com.evlevan.common.utils.ParamConverterUtils;
import com.evlevan.common.utils.Utils;
import com.evlevan.common.widgets.AbstractPadView;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.drawable.ClockDrawable;
import com.evlevan.remixlive.drawable.PadEditDrawable;
import com.evlevan.remixlive.drawable.PadLayerDrawable;
import com.evlevan.remixlive.drawable.PadRecDrawable;
import com.evlevan.remixlive.drawable.StepDrawable;

import java.util.Set;

public final class RemixlivePadView extends AbstractPadView implements PadController.PadChangedListener, BlinkingCentral.BlinkingClient {

    /**
     * Custom drawable-state attributes merged in onCreateDrawableState so the state-list drawables
     * can react to blinking, recording and waiting-off.
     */
    private static final int[] STATE_BLINK_ON = {R.attr.state_blink_on};
    private static final int[] STATE_RECORDING = {R.attr.state_record};
    private static final int[] STATE_WAIT_OFF = {R.attr.state_wait_off};

    private String padTitleString;
    private TextPaint padTitleTextPaint;
    private Layout padTitleLayout, quantizeLayout;
    PadLayerDrawable padLayerDrawable;
    ClockDrawable clockDrawable;
    StepDrawable stepDrawable;
    private int playModeId;
    /**
     * Starts at -1; reworkQuantizeString shows an empty label unless the value is above 0.
     */
    private float currentQuantize = -1;
    PadEditDrawable padEditDrawable;
    PadRecDrawable padRecDrawable;
    Drawable sequenceDrawable;

    ProgressBar loading;

    boolean focused, isOverDrag = false, showClock = false, isSequence = false;

    private int gridType = 0;

    private int activeTextColor;
    private int standardTextColor;

    /**
     * -1 when not blinking, 0 during an off phase and 1 during an on phase, as set by doBlink and
     * finishTransition.
     */
    private int blinkState = -1;

    private boolean isWaitingOff = false, isRecording = false;

    public RemixlivePadView(Context context) {
        this(context, null);
    }

    public RemixlivePadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemixlivePadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public RemixlivePadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        padTitleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        padLayerDrawable = new PadLayerDrawable(getContext(), 0);
        clockDrawable = new ClockDrawable(getContext(), 4, 128, false);
        stepDrawable = new StepDrawable(getContext());

        clockDrawable.setInactiveColor(Integer.MIN_VALUE);

        activeTextColor = Integer.MIN_VALUE;
        standardTextColor = 0xFFB3B3B3;
        padTitleTextPaint.setColor(standardTextColor);

        padEditDrawable = new PadEditDrawable(getResources());
        padRecDrawable = new PadRecDrawable(getResources());

        sequenceDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.picto_sequence, null);

        loading = new ProgressBar(getContext());
        // The spinner is a child view of this pad, square at pad_progress_size; onMeasure measures
        // it at exactly that size.
        addView(loading, getResources().getDimensionPixelSize(R.dimen.pad_progress_size), getResources().getDimensionPixelSize(R.dimen.pad_progress_size));

        // View groups skip onDraw by default, so without this none of the pad graphics would be
        // painted.
        setWillNotDraw(false);
    }

    public void setGridType(int type) {
        gridType = type;
        invalidate();
    }

    @Override
    protected void onPadModeChanged(int previousMode, int newMode) {
        invalidate();
    }

    public void setTitle(String title) {
        padTitleString = title;
        // The layout is rebuilt at once but stays unchanged until the view has a width;
        // onSizeChanged builds it later.
        checkTitleLayoutIfNeeded();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        // The white border marks focus only in mode 0; in the other modes the edit or record
        // overlay marks focus instead.
        if (focused && currentMode == 0)
            padLayerDrawable.setWhiteBorder(true);
        else
            padLayerDrawable.setWhiteBorder(false);

        boolean showPadEdit = currentMode == 1;
        boolean showPadRec = currentMode == 2;

        padLayerDrawable.draw(c);

        // The clock area is hidden in edit mode, while recording and for any grid type other than
        // 0.
        boolean isClockVisible = showClock && !showPadEdit && !isRecording && gridType == 0;
        if (isClockVisible) {
            // Play mode 0 draws the round clock; every other mode draws the horizontal step bar
            // inside the same area.
            if (playModeId == 0)
                clockDrawable.draw(c);
            else
                stepDrawable.draw(c);
        }

        c.save();
        if (isClockVisible) {
            // Centres the title in the space under the clock; with height 200, clock bottom 100
            // and title height 40 the shift is 100 + (200-100-40)*0.5 = 130.
            float verticalTranslation = clockDrawable.getBounds().bottom + (float) (getHeight() - clockDrawable.getBounds().bottom - padTitleLayout.getHeight()) * 0.5f;
            c.translate(0, verticalTranslation);
        }
        else if (padTitleLayout != null) {
            float verticalTranslation = (float) (getHeight() - padTitleLayout.getHeight()) * 0.5f;
            c.translate(0, verticalTranslation);
        }
        if (padTitleLayout != null) {
            padTitleLayout.draw(c);
        }

        c.restore();

        if (!showPadEdit && !isRecording) {
            c.save();
            // Puts the label's right edge at 90% of the width and its top at 5% of the height.
            c.translate(getWidth() * 0.9f - quantizeLayout.getWidth(), getHeight() * 0.05f);
            quantizeLayout.draw(c);
            c.restore();
            if (isSequence) {
                sequenceDrawable.draw(c);
            }
        }

        // The edit and record overlays are drawn last, on top of everything, and only on the
        // focused pad.
        if (focused && showPadEdit)
            padEditDrawable.draw(c);
        else if (focused && showPadRec)
            padRecDrawable.draw(c);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        float titleSize;
        // The title is 28% of the shorter side in mode 1 on tablets and 18% otherwise, never below
        // pad_text_size; a 200x160 pad in mode 0 gets 0.18*160 = 28.8 px if that exceeds the
        // dimension.
        if (currentMode == 1 && getResources().getBoolean(R.bool.is_tablet))
            titleSize = Math.max(Math.min(w, h) * 0.28f, getResources().getDimensionPixelSize(R.dimen.pad_text_size));
        else
            titleSize = Math.max(Math.min(w, h) * 0.18f, getResources().getDimensionPixelSize(R.dimen.pad_text_size));

        padTitleTextPaint.setTextSize(titleSize);

        // The text size must be set before the layouts are rebuilt, because both layouts measure
        // with this paint.
        checkTitleLayoutIfNeeded();
        reworkQuantizeString();

        padLayerDrawable.setBounds(0, 0, w, h);
        padEditDrawable.setBounds(0, 0, w, h);
        padRecDrawable.setBounds(0, 0, w, h);

        // The clock square is 40% of the smaller of width and height minus title; with w=200,
        // h=160 and a title of 28.8 this is min(200,131)=131, so the clock is 52 px and 16 px from
        // the top, spanning x 74 to 126.
        int maxAvailableHeight = (int) Math.min(w, h - titleSize + 0.5f);
        int clockSize = (int) ((float) maxAvailableHeight * 0.4f + 0.5f);
        int clockFromTop = (int) ((float) h * 0.1f + 0.5f);
        clockDrawable.setBounds((w - clockSize) >> 1, clockFromTop, ((w + clockSize) >> 1), clockFromTop + clockSize);

        int stepDrawableHeight = getResources().getDimensionPixelSize(R.dimen.step_drawable_height);
        // The step bar is 60% of the width and is centred vertically on the clock's square, so
        // switching play mode keeps the indicator in place.
        int stepDrawableBorderedClockSize = (int) (w * 0.6f + 0.5f);
        stepDrawable.setBounds((w - stepDrawableBorderedClockSize) >> 1, clockFromTop + ((clockSize - stepDrawableHeight) >> 1), (w + stepDrawableBorderedClockSize) >> 1, clockFromTop + ((clockSize + stepDrawableHeight) >> 1));

        // The sequence icon is a square 15% of maxAvailableHeight, placed 10% of the width from
        // the left; rightMargin (5% of the height) is used as its top offset.
        int sequenceIconSize = (int) (maxAvailableHeight * 0.15f + 0.5f);
        int rightMargin = (int) (h * 0.05f + 0.5f);
        int fromLeft = (int) (w * 0.1f + 0.5f);
        sequenceDrawable.setBounds(fromLeft, rightMargin, fromLeft + sequenceIconSize, rightMargin + sequenceIconSize);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forwards the view's state set, including the custom states merged below, so each
        // drawable's state lists follow blink, record and wait-off.
        padLayerDrawable.setState(getDrawableState());
        clockDrawable.setState(getDrawableState());
        stepDrawable.setState(getDrawableState());
        sequenceDrawable.setState(getDrawableState());
    }

    @Override
    public void setSelected(boolean selected) {
        // The clock cursor follows selection, and the step bar is reset to zero progress whenever
        // the pad is deselected.
        clockDrawable.setShowCursor(selected);

        if (!selected)
            stepDrawable.setStepProgress(0.0);

        super.setSelected(selected);
    }

    /**
     * Each branch reserves exactly as many extra slots as the states it may merge: two for
     * recording while blinking, one otherwise. Wait-off takes priority and hides both blink and
     * record states.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (isWaitingOff) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_WAIT_OFF);
        } else if (blinkState >= 0) {

            if (isRecording) {
                drawableState = super.onCreateDrawableState(extraSpace + 2);
                mergeDrawableStates(drawableState, STATE_RECORDING);
                // The on-phase state is added only when blinkState is 1; phase 0 adds nothing
                // beyond the recording state.
                if (blinkState > 0) {
                    mergeDrawableStates(drawableState, STATE_BLINK_ON);
                }
            } else {
                drawableState = super.onCreateDrawableState(extraSpace + 1);
                if (blinkState > 0) {
                    mergeDrawableStates(drawableState, STATE_BLINK_ON);
                }
            }
        } else if (isRecording) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_RECORDING);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }

        return drawableState;
    }

    private void checkTitleLayoutIfNeeded() {
        // A StaticLayout needs a real width, so nothing is built before the first size change.
        if (getWidth() == 0)
            return;

        if (padTitleString == null)
            padTitleString = "";

        // Text wraps at the full view width, with padding taken off only for the ellipsis width.
        StaticLayout tmp = new StaticLayout(padTitleString, 0, padTitleString.length(), padTitleTextPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1f, 1f, true, TextUtils.TruncateAt.MIDDLE, getWidth()-getPaddingLeft()-getPaddingRight());
        // Titles longer than two lines are shortened by hand: with line two spanning characters 10
        // to 24, 7 characters are kept from the start and 6 from the end around "...", then laid
        // out again.
        if (tmp.getLineCount() > 2) {
            int endOfFirstLine = tmp.getLineStart(1);
            int approxTextWithEllipsesUnderThreeLine = (tmp.getLineEnd(1) - endOfFirstLine) / 2;
            String withEllipses;
            if (approxTextWithEllipsesUnderThreeLine > 0) {
                withEllipses = padTitleString.substring(0, approxTextWithEllipsesUnderThreeLine) + "..." + padTitleString.substring(padTitleString.length() - (approxTextWithEllipsesUnderThreeLine - 1));
            } else {
                // When line two is a single character or empty, the half length is 0, so only the
                // first line plus "..." is kept.
                withEllipses = padTitleString.substring(0, endOfFirstLine) + "...";
            }

            tmp = new StaticLayout(withEllipses, 0, withEllipses.length(), padTitleTextPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1f, 1f, true, TextUtils.TruncateAt.MIDDLE, getWidth()-getPaddingLeft()-getPaddingRight());
        }

        padTitleLayout = tmp;
    }

    /**
     * Single-line text that BoringLayout accepts reuses the previous BoringLayout through
     * replaceOrMake; other text gets a new StaticLayout. Both are measured with the title paint,
     * so the quantize label shares the title's size and colour.
     */
    private Layout checkTextLayoutIfNeeded(Layout layout, String text) {
        if (text == null)
            text = "";

        Layout finalLayout;

        BoringLayout.Metrics metrics = BoringLayout.isBoring(text, padTitleTextPaint);
        if (metrics != null) {
            if (layout != null && layout instanceof BoringLayout) {
                finalLayout = ((BoringLayout) layout).replaceOrMake(text, padTitleTextPaint, metrics.width, Layout.Alignment.ALIGN_CENTER, 1f, 1f, metrics, true, TextUtils.TruncateAt.MIDDLE, getWidth());
            } else {
                finalLayout = BoringLayout.make(text, padTitleTextPaint, metrics.width, Layout.Alignment.ALIGN_CENTER, 1f, 1f, metrics, true, TextUtils.TruncateAt.MIDDLE, getWidth());
            }
        } else {
            finalLayout = new StaticLayout(text, 0, text.length(), padTitleTextPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1f, 1f, true, TextUtils.TruncateAt.MIDDLE, getWidth());
        }

        return finalLayout;
    }

    @Override
    public void onPadChanged(PadWrapperInfo info, @NonNull Set<Integer> changedProperties) {
        // Any pad update ends the loading state started by onPadLoading.
        loading.setVisibility(GONE);

        // A pad counts as loaded only when it has a file path; each property is refreshed only
        // when its key appears in changedProperties.
        if (info != null && !TextUtils.isEmpty(info.filePath)) {
            if (changedProperties.contains(5)) {
                if (!TextUtils.isEmpty(info.name)) {
                    // Replacing the first space with a newline makes two-word names break onto two
                    // lines.
                    padTitleString = info.name.replaceFirst(" ", "\n");
                } else {
                    padTitleString = "";
                }
            }

            if (changedProperties.contains(10)) {
                isSequence = info.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence;
            }

            if (changedProperties.contains(11)) {
                clockDrawable.setNumBeatsAndMaxStep(info.beats);
            }

            if (changedProperties.contains(14)) {
                currentQuantize = info.quantize;
                reworkQuantizeString();
            }

            if (changedProperties.contains(6)) {
                playModeId = info.playModeId;

                stepDrawable.setMode(playModeId);
            }

            if (changedProperties.contains(24)) {
                int colorId;
                if (isSequence)
                    colorId = ColorUtils.SEQUENCE_COLOR_ID;
                else {
                    // Colour comes from the column's track; without track info, or with a negative
                    // id, it falls back to the column's default colour.
                    TrackController trackController = PackController.instance.getTrackControllerAt(info.mixColIndex);
                    if (trackController.getTrackInfo() != null)
                        colorId = trackController.getTrackInfo().colorId;
                    else
                        colorId = -1;

                    if (colorId < 0) // if colorID is not registered, use the original colorID for this column
                        colorId = ColorUtils.getColorIDForCol(info.mixColIndex);
                }
                padLayerDrawable.setCurrentColorID(colorId);

                final int activeColor = ColorUtils.getPadActiveColor(colorId);
                clockDrawable.setWaitOffColor(activeColor);
                stepDrawable.setWaitOffColor(activeColor);
                if (Utils.hasLollipop()) {
                    // A single entry with an empty state set matches every state, so the spinner
                    // is tinted with the active colour whatever its state; this tinting exists
                    // only from API 21.
                    ColorStateList csl = new ColorStateList(new int[][]{new int[]{}}, new int[]{activeColor});
                    loading.setIndeterminateTintList(csl);
                }
            }
            showClock = true;
        } else {
            padTitleString = "";
            showClock = false;
            setSelected(false);
            isSequence = false;
            // For an empty pad the view tag holds the column index, which is then mapped to a
            // colour id.
            @SuppressWarnings("UnnecessaryBoxing") int colorId = (Integer) getTag(R.id.colum_tag);

            if (info != null) {
                colorId = ColorUtils.getColorIDForCol(info.mixColIndex);
            } else if (gridType == 0) {
                colorId = ColorUtils.getColorIDForCol(colorId);
            } else {
                final int totalNumCols = getResources().getInteger(R.integer.numCols);
                // In grids other than type 0, columns in the left half take column 0's colour and
                // the rest take the last column's; with 8 columns, column 3 maps to 0 and column 5
                // maps to 7.
                colorId = ColorUtils.getColorIDForCol(colorId < (totalNumCols / 2) ? 0 : totalNumCols - 1);
            }

            padLayerDrawable.setCurrentColorID(colorId);
            int activeColor = ColorUtils.getPadActiveColor(colorId);
            clockDrawable.setWaitOffColor(activeColor);
            stepDrawable.setWaitOffColor(activeColor);
            if (Utils.hasLollipop()) {
                ColorStateList csl = new ColorStateList(new int[][]{new int[]{}}, new int[]{activeColor});
                loading.setIndeterminateTintList(csl);
            }
        }

        // The title layout is rebuilt only when the name key changed; other updates reuse the
        // current layout.
        if (changedProperties.contains(5))
            checkTitleLayoutIfNeeded();

        invalidate();
    }

    @Override
    public void onPadLoading(PadController controller) {
        loading.setVisibility(VISIBLE);
        padTitleString = "";
        showClock = false;
        // Deselecting also hides the clock cursor and clears the step progress through
        // setSelected.
        setSelected(false);
        checkTitleLayoutIfNeeded();
        invalidate();
    }

    public void setFocused(boolean focus) {
        focused = focus;
        invalidate();
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public void setOverDrag(boolean isOverDrag) {
        this.isOverDrag = isOverDrag;
        invalidate();
    }

    public void playerStepChanged(int stepNum) {
        // Step and progress updates are ignored unless the pad is selected, so idle pads keep a
        // reset indicator.
        if (!isSelected())
            return;
        clockDrawable.setStep(stepNum);
        invalidate();
    }

    public void playerProgressChanged(float progress) {
        if (!isSelected())
            return;
        stepDrawable.setStepProgress(progress);
        invalidate();
    }

    @SuppressWarnings("unused")
    public int getPlayModeId() {
        return playModeId;
    }

    public boolean isWaitingOff() {
        return isWaitingOff;
    }

    public void playerStateChanged(int state) {
        // Wait-off, blink and recording are cleared and the blinking registration dropped first,
        // so every state starts from the same base.
        isWaitingOff = false;
        blinkState = -1;
        BlinkingCentral.blinkingCentral.unRegisterClient(this);
        isRecording = false;

        switch (state) {
            // State -1 empties the pad: title, clock, sequence icon and quantize label are cleared
            // and the layouts rebuilt.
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
                setSelected(false);
                clockDrawable.setStep(0);
                padTitleTextPaint.setColor(standardTextColor);
                break;
            case 1:
                // The title takes the pad's active colour and refreshDrawableState merges
                // STATE_WAIT_OFF.
                isWaitingOff = true;
                final int activeColor = ColorUtils.getPadActiveColor(padLayerDrawable.getCurrentColorID());
                padTitleTextPaint.setColor(activeColor);
                refreshDrawableState();
                invalidate();
                break;
            case 2:
                setSelected(true);
                padTitleTextPaint.setColor(activeTextColor);
                break;
            case 3:
                // The first on phase is shown at once rather than waiting for the first tick from
                // BlinkingCentral.
                doBlink(true);
                BlinkingCentral.blinkingCentral.registerClient(this);
                break;
            case 4:
                isRecording = true;
                doBlink(true);
                BlinkingCentral.blinkingCentral.registerClient(this);
                break;
            case 5:
                // Shows a fixed REC title while the pad is selected and recording.
                padTitleString = "REC";
                checkTitleLayoutIfNeeded();
                isRecording = true;
                setSelected(true);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops BlinkingCentral from calling a view that is no longer
        // shown.
        BlinkingCentral.blinkingCentral.unRegisterClient(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams progressSpec = loading.getLayoutParams();
        // The spinner is measured at exactly the size given in addView, whatever this pad's own
        // specs are.
        loading.measure(View.MeasureSpec.makeMeasureSpec(progressSpec.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(progressSpec.height, View.MeasureSpec.EXACTLY));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the spinner is positioned here, centred; on a 200 px wide pad a 40 px spinner spans
        // 80 to 120.
        loading.layout((getWidth() - loading.getMeasuredWidth()) / 2, (getHeight() - loading.getMeasuredHeight()) / 2, (getWidth() + loading.getMeasuredWidth()) / 2, (getHeight() + loading.getMeasuredHeight()) / 2);
    }

    @Override
    public void doBlink(boolean isOn) {
        // Each tick switches the phase, alternates the title colour and refreshes the state so
        // STATE_BLINK_ON is added or removed.
        blinkState = isOn ? 1 : 0;
        padTitleTextPaint.setColor(isOn ? activeTextColor : standardTextColor);
        refreshDrawableState();
        invalidate();
    }

    @Override
    public void finishTransition() {
        blinkState = -1;
        refreshDrawableState();
        // This can be reached off the main thread, where invalidate is not allowed, so a posted
        // invalidate is used there.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    private void reworkQuantizeString() {
        String quantizeString = "";
        // Only positive values get text; both 0 and the initial -1 leave the label empty.
        if (currentQuantize > 0) {
            quantizeString = ParamConverterUtils.getRepresentableStringFromFloat(currentQuantize);
        }

        quantizeLayout = checkTextLayoutIfNeeded(quantizeLayout, quantizeString);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return true;
    }
}
