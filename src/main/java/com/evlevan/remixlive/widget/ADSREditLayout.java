/*
 * Lays out an envelope editor screen: a waveform with an envelope view stacked exactly on top of
 * it, then a first row holding four envelope buttons or two start/end buttons followed by a more
 * button, then a second row of minus, plus and reset buttons and a description text.
 * onFinishInflate finds the children by id, onMeasure sizes them and stores the gaps in fields,
 * and onLayout reads those fields to place them, so measuring must run before layout.
 * toggleEndStart swaps which first-row set is visible and asks for a new layout, and onDraw draws
 * a separator line between the two rows.
 */
package com.evlevan.remixlive.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evlevan.remixlive.R;

public final class ADSREditLayout extends ViewGroup {

    private View waveformView, adsrView, attackBtn, decayBtn, sustainBtn, releaseBtn, startBtn, endBtn, minusBtn,plusBtn, resetBtn, moreBtn,descTv;

    /**
     * Vertical gap computed in onMeasure and used three times in onLayout: above the wave, between
     * wave and first row, and between the two rows.
     */
    private int spaceBetweenLines;
    /**
     * Horizontal gap between the five first-row buttons in envelope mode.
     */
    private int spaceBetweenBtns;
    /**
     * Horizontal gap between the four items of the second row.
     */
    private int spaceBetweenBtnsAndValue;
    private int spaceBetweenStartEndBtns;
    /**
     * False shows the envelope buttons in the first row, true shows start and end; flipped only by
     * toggleEndStart.
     */
    private boolean displayEndStart = false;
    /**
     * Horizontal inset of the separator line from each side of the view, in pixels.
     */
    private int separatorEditMargin;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ADSREditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ADSREditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ADSREditLayout(Context context) {
        this(context, null);
    }

    public ADSREditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // ViewGroup skips onDraw by default, so without this the separator line would never be
        // drawn.
        setWillNotDraw(false);
        linePaint.setColor(ResourcesCompat.getColor(getContext().getResources(), R.color.separatorColor, null));
        // One density unit gives a line about one dp thick on any screen.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        separatorEditMargin = getResources().getDimensionPixelSize(R.dimen.separator_edit_margin);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All these ids must exist among the inflated children, since onMeasure and onLayout use
        // every field without null checks.
        waveformView = findViewById(R.id.waveform);
        adsrView = findViewById(R.id.adsr_view);
        attackBtn = findViewById(R.id.attack_btn);
        decayBtn = findViewById(R.id.decay_btn);
        sustainBtn = findViewById(R.id.sustain_btn);
        releaseBtn = findViewById(R.id.release_btn);
        startBtn = findViewById(R.id.start_btn);
        endBtn = findViewById(R.id.end_btn);
        minusBtn = findViewById(R.id.minus_btn);
        plusBtn = findViewById(R.id.plus_btn);
        resetBtn = findViewById(R.id.reset_btn);
        moreBtn = findViewById(R.id.more_btn);
        descTv = findViewById(R.id.adsr_desc);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as the final size whatever the spec mode, and the same size is
        // reported at the end.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        final int widthAvailable = width - getPaddingRight() - getPaddingLeft();
        int heightAvailable = height - getPaddingTop() - getPaddingBottom();

        // The attack button's layout params supply the pixel size used for every square button, so
        // they must hold exact sizes.
        MarginLayoutParams btnParams = (MarginLayoutParams) attackBtn.getLayoutParams();
        int heightForBtn = btnParams.height;
        int widthForBtn = btnParams.width;

        // Two button rows, each one button high.
        int spaceUsedByBtns = 2 * heightForBtn;

        int heightForWave = heightAvailable - spaceUsedByBtns;

        final int maxWaveSize = getResources().getDimensionPixelSize(R.dimen.max_wave_size);

        // The wave gets what the two rows leave, clamped to 0 at least and to max_wave_size at
        // most.
        if (heightForWave < 0) {
            Log.w("Layout", "Wave cannot have a correct height");
            heightForWave = 0;
        } else if (heightForWave > maxWaveSize) {
            heightForWave = maxWaveSize;
        }

        MarginLayoutParams waveformParams = (MarginLayoutParams) waveformView.getLayoutParams();

        // Example: height 600, no padding, buttons 80 high, max wave 300, wave margins 10 and 10
        // gives 600 - (10 + 300 + 10 + 160) = 120, so each of the three gaps is 40.
        heightAvailable -= waveformParams.topMargin + heightForWave + waveformParams.bottomMargin + spaceUsedByBtns;

        // Leftover height is shared by the three gaps around the wave and button rows
        if (heightAvailable < 0) {
            spaceBetweenLines = 0;
        } else {
            spaceBetweenLines = heightAvailable / 3;
        }

        MarginLayoutParams descParams = (MarginLayoutParams) descTv.getLayoutParams();

        int descWidth = descParams.width;

        // Both views get the same exact size because onLayout places the envelope view over the
        // waveform's bounds.
        waveformView.measure(MeasureSpec.makeMeasureSpec(widthAvailable, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightForWave, MeasureSpec.EXACTLY));
        adsrView.measure(MeasureSpec.makeMeasureSpec(widthAvailable, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightForWave, MeasureSpec.EXACTLY));


        // Five buttons share the first row with four gaps; with width 500 and buttons 80 wide,
        // (500 - 400) / 4 = 25. Margins are not subtracted here, so onLayout adds them on top.
        spaceBetweenBtns = (widthAvailable - 5 * widthForBtn) / 4;
        // Three buttons plus the description share the second row with three gaps; with width 500,
        // buttons 80 and description 140, (500 - 380) / 3 = 40.
        spaceBetweenBtnsAndValue = (widthAvailable - (3 * widthForBtn + descWidth)) / 3;

        // Start and end split evenly the width left beside the more button; with width 500 and
        // button 80 each gets 210.
        int startEndWidth = (widthAvailable - widthForBtn) / 2;

        // What remains after the two halves is 0 or 1 pixel, so with integer division this gap
        // comes out as 0.
        spaceBetweenStartEndBtns = (widthAvailable - widthForBtn - 2 * startEndWidth) / 2;

        int startEndWidthBtnMeasureSpec = MeasureSpec.makeMeasureSpec(startEndWidth, MeasureSpec.EXACTLY);
        int widthBtnMeasureSpec = MeasureSpec.makeMeasureSpec(widthForBtn, MeasureSpec.EXACTLY);
        int heightBtnMeasurSpec = MeasureSpec.makeMeasureSpec(heightForBtn, MeasureSpec.EXACTLY);

        attackBtn.measure(widthBtnMeasureSpec, heightBtnMeasurSpec);
        decayBtn.measure(widthBtnMeasureSpec, heightBtnMeasurSpec);
        sustainBtn.measure(widthBtnMeasureSpec, heightBtnMeasurSpec);
        releaseBtn.measure(widthBtnMeasureSpec, heightBtnMeasurSpec);
        startBtn.measure(startEndWidthBtnMeasureSpec, heightBtnMeasurSpec);
        endBtn.measure(startEndWidthBtnMeasureSpec, heightBtnMeasurSpec);
        resetBtn.measure(widthBtnMeasureSpec, heightBtnMeasurSpec);
        moreBtn.measure(widthBtnMeasureSpec, heightBtnMeasurSpec);
        minusBtn.measure(widthBtnMeasureSpec, heightBtnMeasurSpec);
        plusBtn.measure(widthBtnMeasureSpec, heightBtnMeasurSpec);
        // The description keeps its declared width but takes the button height.
        descTv.measure(MeasureSpec.makeMeasureSpec(descWidth, MeasureSpec.EXACTLY), heightBtnMeasurSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get margin params, which the casts in onMeasure and onLayout
        // depend on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    public void toggleEndStart() {
        displayEndStart = !displayEndStart;
        if (displayEndStart) {
            endBtn.setVisibility(VISIBLE);
            startBtn.setVisibility(VISIBLE);
            attackBtn.setVisibility(GONE);
            decayBtn.setVisibility(GONE);
            sustainBtn.setVisibility(GONE);
            releaseBtn.setVisibility(GONE);
        } else {
            endBtn.setVisibility(GONE);
            startBtn.setVisibility(GONE);
            attackBtn.setVisibility(VISIBLE);
            decayBtn.setVisibility(VISIBLE);
            sustainBtn.setVisibility(VISIBLE);
            releaseBtn.setVisibility(VISIBLE);
        }
        // The first row is placed differently per mode in onLayout, so a new layout pass is
        // needed.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getWidth();

        MarginLayoutParams waveformParams = (MarginLayoutParams) waveformView.getLayoutParams();

        // Vertical order is padding, gap, wave, gap, first row, gap, second row.
        int coordY = getPaddingTop() + spaceBetweenLines;

        waveformView.layout(getPaddingLeft() + waveformParams.leftMargin, coordY + waveformParams.topMargin, getPaddingLeft() + waveformParams.leftMargin + waveformView.getMeasuredWidth(), coordY + waveformParams.topMargin + waveformView.getMeasuredHeight());
        adsrView.layout(waveformView.getLeft(), waveformView.getTop(), waveformView.getRight(), waveformView.getBottom());

        coordY += waveformParams.topMargin + waveformView.getMeasuredHeight() + waveformParams.bottomMargin + spaceBetweenLines;

        MarginLayoutParams attackParams = (MarginLayoutParams) attackBtn.getLayoutParams();
        coordY += attackParams.topMargin;

        int coordX = getPaddingLeft() + attackParams.leftMargin;
        if (!displayEndStart) {
            // Each button is placed at coordX, then coordX moves past its right margin, its width
            // and the shared gap, and the next button's left margin is added before placing it.
            attackBtn.layout(coordX, coordY, coordX + attackBtn.getMeasuredWidth(), coordY + attackBtn.getMeasuredHeight());
            coordX += attackParams.rightMargin + attackBtn.getMeasuredWidth() + spaceBetweenBtns;


            MarginLayoutParams decayParams = (MarginLayoutParams) decayBtn.getLayoutParams();
            coordX += decayParams.leftMargin;
            decayBtn.layout(coordX, coordY, coordX + decayBtn.getMeasuredWidth(), coordY + decayBtn.getMeasuredHeight());
            coordX += decayParams.rightMargin + decayBtn.getMeasuredWidth() + spaceBetweenBtns;

            MarginLayoutParams sustainParams = (MarginLayoutParams) sustainBtn.getLayoutParams();
            coordX += sustainParams.leftMargin;
            sustainBtn.layout(coordX, coordY, coordX + sustainBtn.getMeasuredWidth(), coordY + sustainBtn.getMeasuredHeight());
            coordX += sustainParams.rightMargin + sustainBtn.getMeasuredWidth() + spaceBetweenBtns;

            MarginLayoutParams releaseParams = (MarginLayoutParams) releaseBtn.getLayoutParams();
            coordX += releaseParams.leftMargin;
            releaseBtn.layout(coordX, coordY, coordX + releaseBtn.getMeasuredWidth(), coordY + releaseBtn.getMeasuredHeight());
            coordX += releaseParams.rightMargin + releaseBtn.getMeasuredWidth() + spaceBetweenBtns;
        } else {
            // The start button reuses the attack button's margins, so both modes begin the row at
            // the same x.
            startBtn.layout(coordX, coordY, coordX + startBtn.getMeasuredWidth(), coordY + startBtn.getMeasuredHeight());
            coordX += attackParams.rightMargin + startBtn.getMeasuredWidth() + spaceBetweenStartEndBtns;

            MarginLayoutParams endParams = (MarginLayoutParams) endBtn.getLayoutParams();
            coordX += endParams.leftMargin;
            endBtn.layout(coordX, coordY, coordX + endBtn.getMeasuredWidth(), coordY + endBtn.getMeasuredHeight());
            coordX += endParams.rightMargin + endBtn.getMeasuredWidth() + spaceBetweenStartEndBtns;
        }

        MarginLayoutParams moreParams = (MarginLayoutParams) moreBtn.getLayoutParams();
        coordX += moreParams.leftMargin;
        // The more button always follows the last button of whichever first-row set is shown.
        moreBtn.layout(coordX, coordY, coordX + moreBtn.getMeasuredWidth(), coordY + moreBtn.getMeasuredHeight());


        // The release button's height is the common button height, valid in either mode since all
        // buttons share one height spec.
        coordY += releaseBtn.getMeasuredHeight() + moreParams.bottomMargin;

        MarginLayoutParams minusParams = (MarginLayoutParams) minusBtn.getLayoutParams();
        coordY += minusParams.topMargin + spaceBetweenLines;
        // The second row starts again from the left padding.
        coordX = getPaddingLeft() + minusParams.leftMargin;


        minusBtn.layout(coordX, coordY, coordX + minusBtn.getMeasuredWidth(), coordY + minusBtn.getMeasuredHeight());
        coordX += minusParams.rightMargin + minusBtn.getMeasuredWidth() + spaceBetweenBtnsAndValue;

        MarginLayoutParams plusParams = (MarginLayoutParams) plusBtn.getLayoutParams();
        coordX += plusParams.leftMargin;
        plusBtn.layout(coordX, coordY, coordX + plusBtn.getMeasuredWidth(), coordY + plusBtn.getMeasuredHeight());
        coordX += plusParams.rightMargin + plusBtn.getMeasuredWidth() + spaceBetweenBtnsAndValue;


        MarginLayoutParams resetParams = (MarginLayoutParams) resetBtn.getLayoutParams();
        coordX += resetParams.leftMargin;
        resetBtn.layout(coordX, coordY, coordX + resetBtn.getMeasuredWidth(), coordY + resetBtn.getMeasuredHeight());
        coordX += resetParams.rightMargin + resetBtn.getMeasuredWidth() + spaceBetweenBtnsAndValue;

        MarginLayoutParams descParams = (MarginLayoutParams) descTv.getLayoutParams();
        coordX += descParams.leftMargin;
        descTv.layout(coordX, coordY, coordX + descTv.getMeasuredWidth(), coordY + descTv.getMeasuredHeight());


    }

    public boolean isDisplayingEndStart() {
        return displayEndStart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Places the line halfway down the gap between the bottom of the first row and the second
        // row; the half is an integer division.
        float lineY = attackBtn.getBottom() + spaceBetweenLines/2;

        canvas.drawLine(separatorEditMargin,lineY,getWidth()-separatorEditMargin,lineY, linePaint);

    }
}
