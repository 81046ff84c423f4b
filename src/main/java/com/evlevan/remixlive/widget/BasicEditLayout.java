/*
 * Measures and places the children of an inflated edit panel by hand as stacked rows: a title, a
 * row of play-mode buttons, a type-dependent second row (link/shock buttons or quantize), and
 * either a gain row with a slider or a replay-quantize row. onFinishInflate looks up the children
 * by id and sorts them into three overlapping visibility lists. changeLayoutType shows one of
 * those lists and requests a new layout. onMeasure measures every child whatever the type and
 * turns the leftover height into spaceBetweenLines, which onLayout uses as the gap between rows
 * and onDraw uses to place two separator lines inside those gaps. The children must exist when
 * onFinishInflate runs, because the measure, layout and draw code reads the fields set there
 * directly.
 */
package com.evlevan.remixlive.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evlevan.common.widgets.MvSlider;
import com.evlevan.remixlive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout class that measures and lay out all elements of the BasicEdit panel
 * It depends of the current type of pad (loop / sequence or full deck)
 */
public final class BasicEditLayout extends ViewGroup {

    /**
     * Values accepted by changeLayoutType. onLayout and onDraw compare currentLayoutType only with
     * FD_LAYOUT and SEQUENCE_LAYOUT, so any other value is laid out like LOOP_LAYOUT.
     */
    public static final int LOOP_LAYOUT = 0;
    public static final int SEQUENCE_LAYOUT = 1;
    public static final int FD_LAYOUT = 2;
    private TextView playModeLabel;
    private Button loopBtn, oneShotBtn, gateBtn, retriggerBtn, quantizeBtn, linkGroupBtn,
            shockGroupBtn, replayQuantizeBtn;
    /**
     * A plain View, measured and placed like the link/shock buttons but never passed through the
     * compound drawable scaling.
     */
    private View linkLauncherBtn;
    private TextView negInfLabel, posDBLabel, linkGroupLabel, linkLauncherLabel, shockGroupLabel, quantizeLabel,
            gainLabel, gainValueTextView, replayQuantizeLabel;
    private MvSlider gainSlider;
    /**
     * spaceUsed holds the default margin and is taken twice from the height budget in onMeasure.
     * spaceBetweenLines is recomputed on every measure pass and read by onLayout and onDraw.
     * separatorEditMargin insets both ends of each separator line.
     */
    private int spaceUsed, separatorEditMargin, spaceBetweenLines;
    /**
     * Starts as FD_LAYOUT, so a first call to changeLayoutType(FD_LAYOUT) returns early and leaves
     * every child with the visibility it was inflated with.
     */
    private int currentLayoutType = FD_LAYOUT;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The lists overlap: the gain views are in both the loop and full-deck lists, and quantizeBtn,
     * quantizeLabel and loopBtn are in both the loop and sequence lists. oneShotBtn, gateBtn and
     * playModeLabel are in none, so type changes never touch their visibility.
     */
    List<View> loopSpecificViews = new ArrayList<>();
    List<View> fdSpecificViews = new ArrayList<>();
    List<View> sequenceSpecificViews = new ArrayList<>();

    public BasicEditLayout(Context context) {
        this(context, null);
    }

    public BasicEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain to this one, and the four-argument one calls
     * init itself, so each construction path runs init once.
     */
    public BasicEditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BasicEditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // A ViewGroup skips onDraw by default, so this flag is what lets the separator lines be
        // drawn.
        setWillNotDraw(false);

        linePaint.setColor(ResourcesCompat.getColor(getContext().getResources(), R.color.separatorColor, null));
        // A stroke of density pixels is one dp wide, for example 3 px on a screen with density 3.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        separatorEditMargin = getResources().getDimensionPixelSize(R.dimen.separator_edit_margin);
        spaceUsed = getContext().getResources().getDimensionPixelSize(R.dimen.default_margin);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup expects a child with that id in the inflated XML; a missing one leaves its
        // field null, and the first measure pass dereferences it.
        playModeLabel = this.findViewById(R.id.label_playmode);
        loopBtn = this.findViewById(R.id.loop_btn);
        oneShotBtn = this.findViewById(R.id.one_shot_btn);
        gateBtn = this.findViewById(R.id.gate_btn);
        retriggerBtn = this.findViewById(R.id.retrigger_btn);
        quantizeLabel = this.findViewById(R.id.quantize_label);
        quantizeBtn = this.findViewById(R.id.quantize_btn);
        linkGroupBtn = this.findViewById(R.id.link_group_btn);
        linkLauncherBtn = this.findViewById(R.id.link_launch_btn);
        shockGroupBtn = this.findViewById(R.id.shock_group_btn);
        linkGroupLabel = this.findViewById(R.id.link_group_label);
        linkLauncherLabel = this.findViewById(R.id.link_launch_label);
        shockGroupLabel = this.findViewById(R.id.shock_group_label);
        replayQuantizeBtn = this.findViewById(R.id.replay_quantize_btn);
        replayQuantizeLabel = this.findViewById(R.id.replay_quantize_label);
        gainLabel = this.findViewById(R.id.gain_label);
        gainValueTextView = this.findViewById(R.id.gain_value);
        negInfLabel = this.findViewById(R.id.neg_inf_label);
        gainSlider = this.findViewById(R.id.gain_slider);
        posDBLabel = this.findViewById(R.id.pos_db_label);

        loopSpecificViews.add(negInfLabel);
        loopSpecificViews.add(posDBLabel);
        loopSpecificViews.add(gainSlider);
        loopSpecificViews.add(gainLabel);
        loopSpecificViews.add(gainValueTextView);
        loopSpecificViews.add(quantizeBtn);
        loopSpecificViews.add(quantizeLabel);
        loopSpecificViews.add(loopBtn);

        fdSpecificViews.add(linkLauncherLabel);
        fdSpecificViews.add(linkGroupLabel);
        fdSpecificViews.add(shockGroupLabel);
        fdSpecificViews.add(linkLauncherBtn);
        fdSpecificViews.add(linkGroupBtn);
        fdSpecificViews.add(shockGroupBtn);
        fdSpecificViews.add(negInfLabel);
        fdSpecificViews.add(posDBLabel);
        fdSpecificViews.add(gainSlider);
        fdSpecificViews.add(gainLabel);
        fdSpecificViews.add(gainValueTextView);
        fdSpecificViews.add(retriggerBtn);

        sequenceSpecificViews.add(replayQuantizeBtn);
        sequenceSpecificViews.add(replayQuantizeLabel);
        sequenceSpecificViews.add(quantizeBtn);
        sequenceSpecificViews.add(quantizeLabel);

        sequenceSpecificViews.add(loopBtn);

    }

    /**
     * Hidden views get INVISIBLE, not GONE. Passing the current type again returns at once, with
     * no visibility change and no layout request.
     */
    public void changeLayoutType(int layoutType) {
        if (layoutType == currentLayoutType) {
            return;
        }
        currentLayoutType = layoutType;

        // The hidden lists are queued before the shown one and applied in that order, so a view in
        // two lists ends with the shown list's value. Example: switching to SEQUENCE_LAYOUT sets
        // quantizeBtn INVISIBLE through the loop list, then VISIBLE again through the sequence
        // list.
        List<Pair<List<View>, Integer>> allVisibilityPairs = new ArrayList<>();
        switch (currentLayoutType) {
            case LOOP_LAYOUT:
                allVisibilityPairs.add(new Pair<>(fdSpecificViews, INVISIBLE));
                allVisibilityPairs.add(new Pair<>(sequenceSpecificViews, INVISIBLE));
                allVisibilityPairs.add(new Pair<>(loopSpecificViews, VISIBLE));
                break;
            case SEQUENCE_LAYOUT:
                allVisibilityPairs.add(new Pair<>(loopSpecificViews, INVISIBLE));
                allVisibilityPairs.add(new Pair<>(fdSpecificViews, INVISIBLE));
                allVisibilityPairs.add(new Pair<>(sequenceSpecificViews, VISIBLE));
                break;
            case FD_LAYOUT:
                allVisibilityPairs.add(new Pair<>(loopSpecificViews, INVISIBLE));
                allVisibilityPairs.add(new Pair<>(sequenceSpecificViews, INVISIBLE));
                allVisibilityPairs.add(new Pair<>(fdSpecificViews, VISIBLE));
                break;
        }
        // A type outside the three constants adds no pairs and so changes no visibility, but the
        // new value is still stored and a layout is still requested.
        for (Pair<List<View>, Integer> pair : allVisibilityPairs) {
            for (View view : pair.first) {
                view.setVisibility(pair.second);
            }
        }

        // Row placement depends on currentLayoutType, so requestLayout reruns measure and onLayout
        // to place the rows for the new type.
        requestLayout();
    }

    /**
     * Takes the spec sizes as the panel size and keeps a running height budget, subtracting the
     * paddings, twice spaceUsed, the title, the play-mode row, the link/shock row, the gain label
     * and the slider in turn. A quarter of what remains becomes spaceBetweenLines. Example: 1000
     * px tall, no padding or margins, spaceUsed 16, title 60, buttons 140, link row 100, gain
     * label 40, slider 60 leaves 1000 - 32 - 60 - 140 - 100 - 40 - 60 = 568, so the gap is 142.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int formerwidth = MeasureSpec.getSize(widthMeasureSpec);
        int formerheight = MeasureSpec.getSize(heightMeasureSpec);
        int height = formerheight;
        int width = formerwidth;

        height -= getPaddingBottom();
        height -= getPaddingTop();

        height -= spaceUsed * 2;
        // measuring label with no margin to get an "optimal" height
        // it will be applied after
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) playModeLabel.getLayoutParams();
        int childWidthMeasureSpec,
                childHeightMeasureSpec;


        //Measure play mode label
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(formerwidth, MeasureSpec.EXACTLY);
        // The title is measured at exactly the full width and at most the full height; its margins
        // go only into the budget, not into the spec.
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(formerheight, MeasureSpec.AT_MOST);
        playModeLabel.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        height -= (playModeLabel.getMeasuredHeight() + params.topMargin + params.bottomMargin);


        // Play-mode buttons are 14% of the full height, rounded, and never smaller than
        // standard_btn_size; each is a third of the width. Example: height 1000 gives 140 px.
        // Width 1000 gives 333, because width / 3 is an integer division and the added 0.5f is
        // then truncated away.
        int buttonHeight = (int) (0.14f * formerheight + 0.5f);
        int buttonWidthSpec = (int) (width / 3 + 0.5f);

        int minAcceptableButtonHeight = getResources().getDimensionPixelSize(R.dimen.standard_btn_size);
        buttonHeight = buttonHeight < minAcceptableButtonHeight ? minAcceptableButtonHeight : buttonHeight;
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(buttonWidthSpec, MeasureSpec.EXACTLY);
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
        // All four play-mode buttons get the same specs, including loopBtn and retriggerBtn, which
        // are shown only in some types; onLayout finds each column by multiplying this shared
        // width.
        loopBtn.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        oneShotBtn.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        gateBtn.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        retriggerBtn.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        //Measure and set play mode drawable size
        measurePlayModeDrawable(loopBtn, buttonHeight);
        measurePlayModeDrawable(oneShotBtn, buttonHeight);
        measurePlayModeDrawable(gateBtn, buttonHeight);
        measurePlayModeDrawable(retriggerBtn, buttonHeight);

        //Measure quantize section
        measureQuantizeSection(width);

        //Measure Link/Shock Section
        int linkShockSectionHeight = measureLinkShockSection(buttonWidthSpec);

        //Measure height available for sliders and next alignment
        height -= (buttonHeight + linkShockSectionHeight);

        //Measure replay quantize and gain sections
        // Replay quantize : label + button
        replayQuantizeLabel.measure(MeasureSpec.makeMeasureSpec(quantizeLabel.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(quantizeLabel.getMeasuredHeight(), MeasureSpec.EXACTLY));
        // The replay-quantize label and button copy the measured sizes of quantizeLabel and
        // quantizeBtn, so measureQuantizeSection has to run before this. The matching sizes keep
        // both rows in the same columns when onLayout places them.
        replayQuantizeBtn.measure(MeasureSpec.makeMeasureSpec(quantizeBtn.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(quantizeBtn.getMeasuredHeight(), MeasureSpec.EXACTLY));

        params = (MarginLayoutParams) gainLabel.getLayoutParams();
        // The gain label gets half of the width left after its own margins, for example (1000 - 16
        // - 16) / 2 = 484 px.
        int gainLabelWidthSpec = (width - (params.leftMargin) - (params.rightMargin)) / 2;
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(gainLabelWidthSpec, MeasureSpec.EXACTLY);
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(formerheight, MeasureSpec.AT_MOST);
        gainLabel.measure(childWidthMeasureSpec, childHeightMeasureSpec);


        height -= (gainLabel.getMeasuredHeight() + params.bottomMargin + params.topMargin);

        params = (MarginLayoutParams) gainValueTextView.getLayoutParams();
        int gainValueTextViewWidthSpec = params.width;
        // params.width is read as a pixel count. If it plus the margins exceeds half the panel,
        // the width is cut to half and the margins are set to zero in the layout params
        // themselves, so they stay zero in later passes and in onLayout. Example: width 600,
        // params.width 280, margins 16 and 16 give 312 > 300, so it is measured at 300 with no
        // margins.
        if (gainValueTextViewWidthSpec + params.leftMargin + params.rightMargin > width / 2) {
            gainValueTextViewWidthSpec = width / 2;
            params.leftMargin = 0;
            params.rightMargin = 0;
        }
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(gainValueTextViewWidthSpec, MeasureSpec.EXACTLY);
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(formerheight, MeasureSpec.AT_MOST);
        gainValueTextView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        params = (MarginLayoutParams) negInfLabel.getLayoutParams();

        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        // The dB labels may use up to the full width but get exactly their layout height, read
        // here as a pixel count.
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        negInfLabel.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        // The slider gets the width left after each dB label and its margins. Example: width 1000,
        // negInfLabel 60 wide with margins 8 and 8, posDBLabel 70 wide with margins 8 and 8 leaves
        // 1000 - 76 - 86 = 838 px.
        int gainSliderWidth = (width - negInfLabel.getMeasuredWidth() - params.leftMargin - params.rightMargin);
        gainSliderWidth = gainSliderWidth < 0 ? 0 : gainSliderWidth;
        params = (MarginLayoutParams) posDBLabel.getLayoutParams();

        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        posDBLabel.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        gainSliderWidth -= posDBLabel.getMeasuredWidth() + params.leftMargin + params.rightMargin;

        params = (MarginLayoutParams) gainSlider.getLayoutParams();

        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(gainSliderWidth, MeasureSpec.EXACTLY);
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        gainSlider.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        height -= gainSlider.getMeasuredHeight() + params.bottomMargin + params.topMargin;

        // A negative remainder, meaning the rows alone overflow the height, gives a gap of zero
        // rather than a negative one.
        if (height < 0) {
            spaceBetweenLines = 0;
        } else {
            spaceBetweenLines = height / 4;
        }
        // The panel reports the incoming spec sizes whatever the spec mode, so it takes exactly
        // what its parent offers.
        setMeasuredDimension(formerwidth, formerheight);

    }

    /**
     * Children inflated from XML get MarginLayoutParams here, which every cast to
     * MarginLayoutParams in measure, layout and draw depends on.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Places rows from the top down with currentTop as a running cursor: each row moves it by its
     * height and margins, and spaceBetweenLines is added above the title, after the play-mode row
     * and after the second row. Columns start at measured width times column index, so with width
     * 1000 the three play-mode columns start at 0, 333 and 666.
     */
    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

        //layout playModeLabel
        int currentTop;
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) playModeLabel.getLayoutParams();
        int width = getWidth();
        int height = getHeight();
        // The title box is width wide and starts at (labelWidth - width) / 2. onMeasure gives the
        // label exactly the full width, so with both at 1000 the box runs from 0 to 1000.
        int labelWidth = playModeLabel.getMeasuredWidth();
        // TITLE
        playModeLabel.layout((labelWidth - width) / 2, params.topMargin + spaceBetweenLines, (labelWidth + width) / 2, params.topMargin + spaceBetweenLines + playModeLabel.getMeasuredHeight());

        // the top constraints is always where playModeLabel bottom is + margin + spacebetween
        currentTop = spaceBetweenLines + params.topMargin + playModeLabel.getMeasuredHeight() + params.bottomMargin;
        // In the full-deck type, retriggerBtn takes the middle column and loopBtn is not placed.
        // Otherwise loopBtn takes the first column and oneShotBtn moves to the middle. gateBtn
        // takes the third column in every type.
        if (currentLayoutType == FD_LAYOUT) {
            oneShotBtn.layout(0, currentTop, oneShotBtn.getMeasuredWidth(), currentTop + oneShotBtn.getMeasuredHeight());
            retriggerBtn.layout(retriggerBtn.getMeasuredWidth(), currentTop, retriggerBtn.getMeasuredWidth() * 2, currentTop + retriggerBtn.getMeasuredHeight());
        } else {
            loopBtn.layout(0, currentTop, loopBtn.getMeasuredWidth(), currentTop + loopBtn.getMeasuredHeight());
            oneShotBtn.layout(oneShotBtn.getMeasuredWidth(), currentTop, oneShotBtn.getMeasuredWidth() * 2, currentTop + oneShotBtn.getMeasuredHeight());
        }
        gateBtn.layout(gateBtn.getMeasuredWidth() * 2, currentTop, gateBtn.getMeasuredWidth() * 3, currentTop + gateBtn.getMeasuredHeight());

        //update currentTop
        currentTop += gateBtn.getMeasuredHeight() + spaceBetweenLines;

        //Layout LinkGroup / Quantize
        if (currentLayoutType == FD_LAYOUT) {
            // The link/shock buttons were measured at a third of the width minus their own
            // margins. With width 1000 and margins 8 and 8, each is 317 wide, so they start at 0,
            // 317 and 634 instead of at the play-mode columns.
            linkLauncherBtn.layout(0, currentTop, linkLauncherBtn.getMeasuredWidth(), currentTop + linkLauncherBtn.getMeasuredHeight());
            linkGroupBtn.layout(linkGroupBtn.getMeasuredWidth(), currentTop, linkGroupBtn.getMeasuredWidth() * 2, currentTop + linkGroupBtn.getMeasuredHeight());
            params = (MarginLayoutParams) shockGroupBtn.getLayoutParams();
            shockGroupBtn.layout(shockGroupBtn.getMeasuredWidth() * 2, currentTop, shockGroupBtn.getMeasuredWidth() * 3, currentTop + shockGroupBtn.getMeasuredHeight());

            // The cursor moves by linkLauncherBtn's height plus shockGroupBtn's margins, since
            // params still holds the shock group button's values from above.
            currentTop += linkLauncherBtn.getMeasuredHeight() + params.topMargin + params.bottomMargin + spaceBetweenLines;

            // Labels sit over the bottom of their buttons: top is the launcher button's bottom
            // minus the label height, and each label is lifted by its own bottom margin. Example:
            // button bottom 500, label 40 high, margin 6 gives a label from 454 to 494. This reads
            // getBottom(), so linkLauncherBtn must be laid out first.
            int top = linkLauncherBtn.getBottom() - linkLauncherLabel.getMeasuredHeight();
            MarginLayoutParams lparams = (MarginLayoutParams) linkLauncherLabel.getLayoutParams();
            linkLauncherLabel.layout(0, top - lparams.bottomMargin, linkLauncherLabel.getMeasuredWidth(), top + linkLauncherLabel.getMeasuredHeight() - lparams.bottomMargin);
            lparams = (MarginLayoutParams) linkGroupLabel.getLayoutParams();
            linkGroupLabel.layout(linkGroupLabel.getMeasuredWidth(), top - lparams.bottomMargin, linkGroupLabel.getMeasuredWidth() * 2, top + linkGroupLabel.getMeasuredHeight() - lparams.bottomMargin);
            lparams = (MarginLayoutParams) shockGroupLabel.getLayoutParams();
            shockGroupLabel.layout(shockGroupLabel.getMeasuredWidth() * 2, top - lparams.bottomMargin, shockGroupLabel.getMeasuredWidth() * 3, top + shockGroupLabel.getMeasuredHeight() - lparams.bottomMargin);
        } else {
            // In the loop and sequence types the quantize label sits in the left half, and
            // quantizeBtn starts at the horizontal middle plus its left margin, which
            // measureQuantizeSection may have set to zero.
            params = (MarginLayoutParams) quantizeLabel.getLayoutParams();
            quantizeLabel.layout(params.leftMargin, params.topMargin + currentTop, params.leftMargin + quantizeLabel.getMeasuredWidth(), params.topMargin + currentTop + quantizeLabel.getMeasuredHeight());
            params = (MarginLayoutParams) quantizeBtn.getLayoutParams();
            quantizeBtn.layout(params.leftMargin + width / 2, params.topMargin + currentTop, params.leftMargin + width / 2 + quantizeBtn.getMeasuredWidth(), params.topMargin + currentTop + quantizeBtn.getMeasuredHeight());

            currentTop += params.topMargin + quantizeBtn.getMeasuredHeight() + params.bottomMargin + spaceBetweenLines;
        }

        // Only the sequence type gets the replay-quantize row instead of the gain and slider rows.
        // Its button uses quantizeBtn's margins, so it lines up in the same column as quantizeBtn.
        if (currentLayoutType == SEQUENCE_LAYOUT) {
            params = (MarginLayoutParams) replayQuantizeLabel.getLayoutParams();
            replayQuantizeLabel.layout(params.leftMargin, params.topMargin + currentTop, params.leftMargin + replayQuantizeLabel.getMeasuredWidth(), params.topMargin + currentTop + replayQuantizeLabel.getMeasuredHeight());
            params = (MarginLayoutParams) quantizeBtn.getLayoutParams();
            replayQuantizeBtn.layout(params.leftMargin + width / 2, params.topMargin + currentTop, params.leftMargin + width / 2 + replayQuantizeBtn.getMeasuredWidth(), params.topMargin + currentTop + replayQuantizeBtn.getMeasuredHeight());
        } else {

            //Layout Gain Label and value
            params = (MarginLayoutParams) gainLabel.getLayoutParams();
            gainLabel.layout(params.leftMargin, params.topMargin + currentTop, params.leftMargin + gainLabel.getMeasuredWidth(), params.topMargin + currentTop + gainLabel.getMeasuredHeight());
            // The value text view starts at the middle plus the gain label's left margin, not its
            // own.
            gainValueTextView.layout(params.leftMargin + width / 2, params.topMargin + currentTop, params.leftMargin + width / 2 + gainValueTextView.getMeasuredWidth(), params.topMargin + currentTop + gainValueTextView.getMeasuredHeight());

            // No spaceBetweenLines is added here, so the slider row sits directly under the gain
            // row.
            currentTop += params.topMargin + gainValueTextView.getMeasuredHeight() + params.bottomMargin;

            params = (MarginLayoutParams) negInfLabel.getLayoutParams();
            int leftLayout, topLayout, rightLayout, bottomLayout;
            // The slider row runs left to right with a running x: each view starts after the
            // previous view's right edge, that view's right margin and its own left margin.
            // Example: negInfLabel 60 wide with margins 8 and 8 spans 8 to 68, and a slider left
            // margin of 4 puts the slider at 80.
            leftLayout = params.leftMargin;
            topLayout = params.topMargin + currentTop;
            rightLayout = params.leftMargin + negInfLabel.getMeasuredWidth();
            bottomLayout = params.topMargin + currentTop + negInfLabel.getMeasuredHeight();

            negInfLabel.layout(leftLayout, topLayout, rightLayout, bottomLayout);
            leftLayout = params.leftMargin + params.rightMargin + negInfLabel.getMeasuredWidth();
            params = (MarginLayoutParams) gainSlider.getLayoutParams();
            leftLayout += params.leftMargin;
            topLayout = params.topMargin + currentTop;
            rightLayout = leftLayout + gainSlider.getMeasuredWidth();
            bottomLayout = params.topMargin + currentTop + gainSlider.getMeasuredHeight();

            gainSlider.layout(leftLayout, topLayout, rightLayout, bottomLayout);
            leftLayout += gainSlider.getMeasuredWidth() + params.rightMargin;
            params = (MarginLayoutParams) posDBLabel.getLayoutParams();
            leftLayout += params.leftMargin;
            topLayout = params.topMargin + currentTop;
            rightLayout = leftLayout + posDBLabel.getMeasuredWidth();
            bottomLayout = currentTop + params.topMargin + posDBLabel.getMeasuredHeight();

            posDBLabel.layout(leftLayout, topLayout, rightLayout, bottomLayout);
        }
    }

    /**
     * Scales the button's top compound drawable to half the button height, keeping its aspect
     * ratio. Example: buttonHeight 140 and a 48x48 drawable give a scale of 70 / 48 and bounds of
     * 70x70. Index 1 of getCompoundDrawables() is the top drawable and is used without a null
     * check, so each button must have one. setCompoundDrawables keeps these bounds, and it drops
     * any left, right or bottom drawable.
     */
    private void measurePlayModeDrawable(Button button, int totalHeight) {
        Drawable buttonDrawable = button.getCompoundDrawables()[1];
        float scale = totalHeight * 0.5f / buttonDrawable.getIntrinsicHeight();
        buttonDrawable.setBounds(0, 0, (int) (buttonDrawable.getIntrinsicWidth() * scale), (int) (buttonDrawable.getIntrinsicHeight() * scale));
        button.setCompoundDrawables(null, buttonDrawable, null, null);
    }

    /**
     * Measures the quantize label at half the given width minus its margins and quantizeBtn at its
     * layout width, both at exactly their layout heights. Example: width 1000 with label margins
     * 16 and 16 gives (1000 - 32) / 2 = 484. onMeasure does not read the returned height; its
     * budget counts the link/shock row as the second row in every type.
     */
    private int measureQuantizeSection(int widthSpec) {
        //measure LABEL - quantizeLabelSpec half of the screen minus margins left and right
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) quantizeLabel.getLayoutParams();
        int quantizeLabelSpec = (widthSpec - params.leftMargin - params.rightMargin) / 2;
        quantizeLabel.measure(MeasureSpec.makeMeasureSpec(quantizeLabelSpec, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));

        //measure SPINNER
        params = (MarginLayoutParams) quantizeBtn.getLayoutParams();
        int spinnerWidthSpec = params.width;
        // Same clamp as the gain value: if the spinner width plus its margins exceeds half the
        // width, it is cut to half, and its margins are zeroed in its layout params for later
        // passes and for onLayout.
        if (spinnerWidthSpec + params.leftMargin + params.rightMargin > widthSpec / 2) {
            spinnerWidthSpec = widthSpec / 2;
            params.leftMargin = 0;
            params.rightMargin = 0;
        }
        quantizeBtn.measure(MeasureSpec.makeMeasureSpec(spinnerWidthSpec, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));

        //return height used
        return quantizeBtn.getMeasuredHeight() + params.bottomMargin + params.topMargin;
    }

    /**
     * Measures three labels and three buttons, each at the given column width minus its own
     * margins. Labels may come out shorter than their layout height; buttons get it exactly.
     * Returns the shock group button's height plus margins as the row height, which onMeasure
     * takes from the budget.
     */
    private int measureLinkShockSection(int widthSpec) {
        //Link Launcher
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) linkLauncherLabel.getLayoutParams();
        int childWidthSpec = widthSpec - params.leftMargin - params.rightMargin;
        linkLauncherLabel.measure(MeasureSpec.makeMeasureSpec(childWidthSpec, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.AT_MOST));

        //Link group
        params = (MarginLayoutParams) linkGroupLabel.getLayoutParams();
        childWidthSpec = widthSpec - params.leftMargin - params.rightMargin;
        linkGroupLabel.measure(MeasureSpec.makeMeasureSpec(childWidthSpec, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.AT_MOST));

        //Shock group
        params = (MarginLayoutParams) shockGroupLabel.getLayoutParams();
        childWidthSpec = widthSpec - params.leftMargin - params.rightMargin;
        shockGroupLabel.measure(MeasureSpec.makeMeasureSpec(childWidthSpec, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.AT_MOST));

        //Link Launcher button
        params = (MarginLayoutParams) linkLauncherBtn.getLayoutParams();
        childWidthSpec = widthSpec - params.leftMargin - params.rightMargin;
        linkLauncherBtn.measure(MeasureSpec.makeMeasureSpec(childWidthSpec, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));

        //Link group button
        params = (MarginLayoutParams) linkGroupBtn.getLayoutParams();
        childWidthSpec = widthSpec - params.leftMargin - params.rightMargin;
        linkGroupBtn.measure(MeasureSpec.makeMeasureSpec(childWidthSpec, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));

        //Shock group button
        params = (MarginLayoutParams) shockGroupBtn.getLayoutParams();
        childWidthSpec = widthSpec - params.leftMargin - params.rightMargin;
        shockGroupBtn.measure(MeasureSpec.makeMeasureSpec(childWidthSpec, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));

        //return height used
        return shockGroupBtn.getMeasuredHeight() + params.bottomMargin + params.topMargin;
    }

    /**
     * Draws two separators, each inset by separatorEditMargin at both ends and placed half a gap
     * below a row, using bounds from the last onLayout. The first sits below the play-mode row.
     * Example: gate button bottom 300 and spaceBetweenLines 51 put it at 300 + 25 = 325, because
     * the halving is an integer division.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float positionY = gateBtn.getBottom() + spaceBetweenLines / 2;
        canvas.drawLine(separatorEditMargin, positionY, getWidth() - separatorEditMargin, positionY, linePaint);
        int bottom;
        MarginLayoutParams lparams = (MarginLayoutParams) shockGroupBtn.getLayoutParams();
        // The current layout type picks the second row, so the line falls under the row that is
        // shown. An INVISIBLE view keeps the bounds from the last layout that placed it.
        bottom = currentLayoutType == FD_LAYOUT ? shockGroupBtn.getBottom() + lparams.bottomMargin : quantizeLabel.getBottom();
        positionY = bottom + spaceBetweenLines / 2;
        canvas.drawLine(separatorEditMargin, positionY, getWidth() - separatorEditMargin, positionY, linePaint);
    }
}
