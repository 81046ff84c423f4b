/*
 * Lays out one pad rule view per pad of the grid (numRows times numCols), stacked along the chosen
 * orientation with a margin between them, each sized by a base dimension multiplied by a zoom
 * scale. Each child follows one player's pad through PackController and PadController listeners,
 * showing the instrument icon tinted by instrument family or mixer column colour, an optional
 * middle-truncated pad name, and a rounded background with a stroke when selected. The parent
 * builds one radial-gradient highlight bitmap that every child flashes in its overlay when the
 * engine reports player state 2. Zoom gestures call scaleItems, which only relayouts, and end with
 * finishScaleItemsWith, which also rebuilds the gradient.
 */
package com.evlevan.common.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.evlevan.common.R;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.Instrument;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.utils.InstrumentUtils;
import com.evlevan.common.utils.TimelineUtils;

import java.util.Set;

public class PadRuleLayout extends ViewGroup
{


    /**
     * These values match the android:orientation attribute, which is read into orientation in
     * init.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    private int orientation;

    /**
     * Unscaled length of each child along the stacking axis in pixels; the gap between children is
     * padRuleMargin, halved when children shrink to half size or less.
     */
    private int padRuleSize;
    private int padRuleMargin;

    /**
     * True tints icons by instrument family in updateInstrumentIfNeeded; false tints them by mixer
     * column colour in onPadChanged.
     */
    private boolean displayInstrumentColor;
    /**
     * One drawable shared by all children: recalculateGradient replaces it and dispatchHighlight
     * adds it to a child's overlay and animates its alpha.
     */
    private BitmapDrawable highlightDrawable;
    private View.OnTouchListener onPadRuleTouchListener;

    /**
     * Possible values of the padColor attribute read in init.
     */
    private static final int INSTRUMENT_COLOR = 0;
    private static final int MIXER_CHANNEL_COLOR = 1;

    /**
     * Children are created in init while this field is still null, so this setter is what attaches
     * a real listener to each existing child.
     */
    public void setOnPadRuleTouchListener(OnTouchListener onPadRuleTouchListener) {
        this.onPadRuleTouchListener = onPadRuleTouchListener;

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnTouchListener(onPadRuleTouchListener);
        }
    }

    public PadRuleLayout(Context context) {
        this(context, null);
    }

    public PadRuleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PadRuleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        displayInstrumentColor = true;
        orientation = HORIZONTAL;
        padLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        padLightBounds = new Rect();
        currentScale = 1;
        lastPadViewTouched = null;
        // Computed before init because init creates exactly this many children, and onMeasure and
        // onLayout loop over the same count.
        padCount = getContext().getResources().getInteger(R.integer.numRows) * getContext().getResources().getInteger(R.integer.numCols);
        // The typed array is only read inside init and must be recycled afterwards.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PadRuleLayout, defStyleAttr, 0);
        init(a);
        a.recycle();

    }

    private void init(TypedArray a) {

        // Falls back to the HORIZONTAL default set in the constructor when the attribute is
        // absent.
        orientation = a.getInt(R.styleable.PadRuleLayout_android_orientation, orientation);
        setClickable(true);

        padRuleMargin = getResources().getDimensionPixelSize(R.dimen.sequence_note_margin);
        // A horizontal strip uses the note width as the base size, a vertical strip the note
        // height.
        if (orientation == HORIZONTAL)
            padRuleSize = getResources().getDimensionPixelSize(R.dimen.sequence_note_width);
        else
            padRuleSize = getResources().getDimensionPixelSize(R.dimen.sequence_note_height);

        displayInstrumentColor = a.getInt(R.styleable.TimeLineView_padColor, 0) == INSTRUMENT_COLOR;

        // Child index is the pad rule position; TimelineUtils maps each position to the player
        // column and row the child stands for.
        for (int i = 0; i < padCount; i++) {
            int[] playerCoords = com.evlevan.common.utils.TimelineUtils.getPlayerCoordsFromPadRuleIndex(i, padCount);
            PadRuleView padRuleView = new PadRuleView(getContext(), playerCoords[0], playerCoords[1]);

            padRuleView.setOnTouchListener(onPadRuleTouchListener);

            addView(padRuleView);
        }
        setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.dark_background, null));
    }

    public void setPadRuleFocused(int playerIndex)
    {
        // when the player is selected, change the pad rule focus:
        // the previously selected pad rule is deselected
        // and the one matching the player, selected
        int padRulePosition = com.evlevan.common.utils.TimelineUtils.getPadRulePositionToPlayerCoordsTable(RLPlayer.colIndexFromPadIndex(playerIndex), RLPlayer.rowIndexFromPadIndex(playerIndex), RLEngine.instance.numPlayersByGrid);
        // Only one child is selected at a time; setSelected makes PadRuleView.draw add the grey
        // stroke on its next draw.
        if (lastPadViewTouched != null) {
            lastPadViewTouched.setSelected(false);
        }
        lastPadViewTouched = (PadRuleView) getChildAt(padRulePosition);
        lastPadViewTouched.setSelected(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Locks scrolling to the stacking axis, so the cross-axis offset always stays 0.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (orientation == HORIZONTAL)
            super.scrollTo(x, 0);
        else
            super.scrollTo(0, y);
    }

    int padCount;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is replaced by setMeasuredDimension below with the full spec
        // sizes, whatever the spec modes are.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childMeasuredWidthSpec, childMeasuredHeightSpec;
        // Rounds to the nearest pixel: base 45 at scale 1.1 gives 49.5 + 0.5 = 50.
        int scaledSize = (int) (padRuleSize * currentScale + 0.5f);
        if (orientation == HORIZONTAL) {
            childMeasuredWidthSpec = MeasureSpec.makeMeasureSpec(scaledSize, MeasureSpec.EXACTLY);
            // The cross axis is the layout size minus 4dp: height 200px at density 2 gives 200 - 8
            // = 192 for each child.
            childMeasuredHeightSpec = MeasureSpec.makeMeasureSpec((int) (maxHeight - getResources().getDisplayMetrics().density * 4 + 0.5f), MeasureSpec.EXACTLY);
        } else {
            childMeasuredWidthSpec = MeasureSpec.makeMeasureSpec((int) (maxWidth - getResources().getDisplayMetrics().density * 4 + 0.5f), MeasureSpec.EXACTLY);
            childMeasuredHeightSpec = MeasureSpec.makeMeasureSpec(scaledSize, MeasureSpec.EXACTLY);
        }

        for (int i = 0; i < padCount; i++) {
            getChildAt(i).measure(childMeasuredWidthSpec, childMeasuredHeightSpec);
        }
        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The highlight bitmap covers the layout's full cross-axis extent, so it must be rebuilt
        // when the size changes.
        recalculateGradient();
    }

    /**
     * Paint and bounds are reused by every recalculateGradient call; currentScale is the zoom
     * factor, 1 until scaleItems or finishScaleItemsWith changes it.
     */
    final Paint padLightPaint;
    final Rect padLightBounds;
    float currentScale;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Nothing to place when there are no pads, and getChildAt(0) below needs a child.
        if (padCount == 0)
            return;
        int viewSize;

        // All children are measured with the same specs, so the first child's size serves as the
        // stride for every child.
        viewSize = (orientation == HORIZONTAL) ? getChildAt(0).getMeasuredWidth() : getChildAt(0).getMeasuredHeight();
        float currentScaleBoost = viewSize / (float) padRuleSize;
        ColorUtils.setAlphaComponent(Color.WHITE, 230);
        // Margin is halved at half size or less: base 48, actual 20 gives 0.42, so a margin of 6
        // becomes (int) 3.5 = 3.
        int margin = currentScaleBoost <= .5f ? (int) (0.5f * padRuleMargin + 0.5f) : padRuleMargin;

        if (orientation == HORIZONTAL) {
            for (int i = 0; i < padCount; i++) {
                PadRuleView itemView = (PadRuleView) getChildAt(i);

                // Child i spans from (size + margin) * i: size 50 and margin 4 put child 2 from
                // 108 to 150 + 8 = 158. Top is 0, so the 4dp cut from the cross axis stays free at
                // the bottom.
                itemView.layout((viewSize + margin) * i, 0, itemView.getMeasuredWidth() * (i + 1) + i * margin,
                        itemView.getMeasuredHeight());
            }
        } else {
            for (int i = 0; i < padCount; i++) {
                PadRuleView itemView = (PadRuleView) getChildAt(i);
                // Same placement along y for the vertical strip, with the 4dp gap on the right.
                itemView.layout(0, (viewSize + margin) * i, itemView.getMeasuredWidth(),
                        viewSize * (i + 1) + i * margin);
            }
        }

    }

    /**
     * Draws a radial glow into a bitmap the size of one child's footprint: the scaled size along
     * the stacking axis by the layout's full cross extent. It returns early when the bounds
     * already match, so repeated calls at the same size keep the existing drawable.
     */
    private void recalculateGradient() {
        int viewSize = (int) (padRuleSize * currentScale + 0.5f);
        if (orientation == HORIZONTAL) {
            final int h = getHeight();
            if (padLightBounds.height() == h && padLightBounds.width() == viewSize) {
                return;
            }
            padLightBounds.set(0, 0, viewSize, h);
            Bitmap bitmap = Bitmap.createBitmap(viewSize, h, Bitmap.Config.ARGB_8888);

            Canvas tempCanvas = new Canvas(bitmap);
            // Nearly opaque white at the centre fading to almost transparent white; stops at .1
            // and 1 keep the inner tenth of the radius solid.
            int[] lightColors = {ColorUtils.setAlphaComponent(Color.WHITE, 230), com.evlevan.common.utils.ColorUtils.getColorWithAlpha(Color.WHITE, 3)
            };
            // Halving by shift: viewSize 50 and h 192 give centre (25, 96) and radius 25. CLAMP
            // extends the edge colour beyond the radius, so the rest of the tall rectangle gets
            // the faint edge colour.
            final float centerX = viewSize >> 1;
            final float centerY = h >> 1;
            final float radius = viewSize >> 1;
            float[] radialPos = {.1f, 1};
            RadialGradient radialGradient = new RadialGradient(centerX, centerY, radius, lightColors, radialPos,
                    Shader.TileMode.CLAMP);

            padLightPaint.setDither(true);
            padLightPaint.setShader(radialGradient);
            tempCanvas.drawRect(padLightBounds, padLightPaint);
            highlightDrawable = new BitmapDrawable(getResources(), bitmap);
            highlightDrawable.setBounds(padLightBounds);
            // The drawable starts at alpha 100, the same value the flash animation starts from.
            highlightDrawable.setAlpha(100);
        }
        else
        {
            final int w = getWidth();
            if (padLightBounds.width() == w && padLightBounds.height() == viewSize) {
                return;
            }
            padLightBounds.set(0, 0, w, viewSize);
            Bitmap bitmap = Bitmap.createBitmap(w, viewSize, Bitmap.Config.ARGB_8888);

            Canvas tempCanvas = new Canvas(bitmap);
            int[] lightColors = {ColorUtils.setAlphaComponent(Color.WHITE, 230), com.evlevan.common.utils.ColorUtils.getColorWithAlpha(Color.WHITE, 3)
            };
            final float centerX = w >> 1;
            final float centerY = viewSize >> 1;
            // In the vertical strip the radius follows the width, the axis that plays the role
            // viewSize has in the horizontal strip.
            final float radius = w >> 1;
            float[] radialPos = {.1f, 1};
            RadialGradient radialGradient = new RadialGradient(centerX, centerY, radius, lightColors, radialPos,
                    Shader.TileMode.CLAMP);

            padLightPaint.setDither(true);
            padLightPaint.setShader(radialGradient);
            tempCanvas.drawRect(padLightBounds, padLightPaint);
            highlightDrawable = new BitmapDrawable(getResources(), bitmap);
            highlightDrawable.setBounds(padLightBounds);
            highlightDrawable.setAlpha(100);
        }
    }

    /**
     * Used during a continuous zoom: it only relayouts, so the highlight keeps its old size until
     * finishScaleItemsWith rebuilds it.
     */
    public void scaleItems(float scale) {
        currentScale = scale;
        requestLayout();
    }

    public void finishScaleItemsWith(float scale) {
        currentScale = scale;
        requestLayout();
        recalculateGradient();
    }

    /**
     * The child that currently draws the selection stroke, or null before setPadRuleFocused is
     * first called.
     */
    PadRuleView lastPadViewTouched = null;

    public class PadRuleView extends AppCompatImageView implements
            PackController.Listener, PadController.PadChangedListener
    {
        /**
         * Set in packControllerCreated and reused in packControllerWillBeDestroyed to unregister
         * from the same controllers.
         */
        public int playerIndex;
        /*************************************
         * Background Drawable code
         ************************************/
        private final Path bgPath = new Path();
        /**
         * bgPath is the filled shape; bgStrokePath is inset by half the stroke width so the
         * selection stroke stays inside the view.
         */
        private final Path bgStrokePath = new Path();
        private final RectF bgRect = new RectF();
        private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int bgFillColor;
        private Instrument currentInstrument = null;
        /**
         * When true the icon is placed by imageMatrix at the left and the pad name is drawn to its
         * right; otherwise the icon is centred with no text.
         */
        boolean displayTitleInPadRule;
        final Matrix imageMatrix;
        final int colIndex;
        final int rowIndex;
        TextPaint padNameTextPaint;
        String padName;
        BoringLayout padNameBoringLayout;
        int horizontalPadding;
        /**
         * Width left for the name after the icon and paddings; it stays 0 until
         * calculateTitleAndInstrumentIconRatio runs, and checkPadNameLayout does nothing while it
         * is 0.
         */
        int availablePadNameWidth;

        public PadRuleView(Context context, final int colIndex, final int rowIndex) {
            super(context);
            this.colIndex = colIndex;
            this.rowIndex = rowIndex;
            displayTitleInPadRule = context.getResources().getBoolean(R.bool.display_title_in_timeline_pad_rule);

            bgFillColor = ResourcesCompat.getColor(getResources(), R.color.pad_rule_grey, null);
            bgPaint.setColor(bgFillColor);
            // The selection stroke is 2dp wide.
            bgPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);

            imageMatrix = new Matrix();
            if (displayTitleInPadRule) {
                // MATRIX scale type makes ImageView use imageMatrix as is, which
                // calculateTitleAndInstrumentIconRatio fills in.
                setScaleType(ImageView.ScaleType.MATRIX);
                setImageMatrix(imageMatrix);
                padNameTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                padNameTextPaint.setColor(Color.WHITE);
            } else {
                setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);


            final float round = h / 4f;
            // Radii run top-left, top-right, bottom-right, bottom-left, so only the left corners
            // are rounded, with radius h / 4: h 192 gives 48.
            final float[] radiis = new float[]{round, round, 0, 0, 0, 0, round, round};
            bgPath.reset();
            bgStrokePath.reset();
            bgRect.set(0, 0, getWidth(), getHeight());
            bgPath.addRoundRect(bgRect, radiis, Path.Direction.CW);
            // With stroke 4px (density 2) delta is 2, so the stroke path is inset by 2 with corner
            // radius (192 - 4) / 4 = 47.
            final float delta = bgPaint.getStrokeWidth() * .5f;
            final float roundStroke = (h - delta * 2) / 4f;

            bgRect.set(delta, delta, getWidth() - delta, getHeight() - delta);
            final float[] strokeRadius = new float[]{roundStroke, roundStroke, 0, 0, 0, 0, roundStroke, roundStroke};
            bgStrokePath.addRoundRect(bgRect, strokeRadius, Path.Direction.CW);

            // The icon placement and name width depend on the view size, so they are recomputed
            // here.
            if (displayTitleInPadRule) {
                calculateTitleAndInstrumentIconRatio();
            }

        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * Builds or reuses a single-line BoringLayout for padName, truncated in the middle to
         * availablePadNameWidth. An empty name clears the layout; a name that BoringLayout cannot
         * handle (isBoring returns null) leaves the previous layout as it was.
         */
        private void checkPadNameLayout() {
            if (availablePadNameWidth == 0)
                return;

            if (TextUtils.isEmpty(padName)) {
                padNameBoringLayout = null;
                invalidate();
                return;
            }

            final BoringLayout.Metrics oldMetrics = BoringLayout.isBoring(padName, padNameTextPaint);
            if (oldMetrics != null) {

                // replaceOrMake reuses the existing layout object rather than allocating a new one
                // on every name change.
                if (padNameBoringLayout != null)
                    padNameBoringLayout = padNameBoringLayout.replaceOrMake(padName, padNameTextPaint,
                            availablePadNameWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, oldMetrics, true, TextUtils.TruncateAt.MIDDLE, availablePadNameWidth);
                else {
                    padNameBoringLayout = BoringLayout.make(padName, padNameTextPaint, availablePadNameWidth,
                            Layout.Alignment.ALIGN_NORMAL, 1, 1, oldMetrics, true, TextUtils.TruncateAt.MIDDLE, availablePadNameWidth);
                }
            }
            invalidate();
        }

        @Override
        public void draw(Canvas canvas) {
            // Background is painted before super.draw so it sits under the icon and the name. The
            // paint colour and style are reset each time because the selection branch changes
            // them.
            bgPaint.setColor(bgFillColor);
            bgPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(bgPath, bgPaint);
            if (isSelected()) {
                bgPaint.setColor(0xFFB0B7C0);
                bgPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(bgStrokePath, bgPaint);
            }
            super.draw(canvas);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (displayTitleInPadRule && padNameBoringLayout != null) {
                canvas.save();
                // Name sits at the right and is centred vertically: width 200, available 120,
                // padding 10 gives x = 70.
                canvas.translate(getWidth() - availablePadNameWidth - horizontalPadding, (getHeight() - padNameBoringLayout.getHeight()) / 2f);
                padNameBoringLayout.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Attaching only subscribes to PackController; the pad and player listeners are
            // registered once packControllerCreated is called.
            PackController.addListener(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            PackController.removeListener(this);
            super.onDetachedFromWindow();
        }

        @Override
        public void packControllerCreated() {
            // The child's player index is built from 1 and the child's column and row.
            playerIndex = RLPlayer.playerIndex(1, colIndex, rowIndex);
            PackController.instance.getPadControllerForPlayerIndex(playerIndex).registerPadListener(this, true);
            // The engine looks up the handler by this string, so onPlayerStateChanged must keep
            // this name and its single int parameter.
            RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam.STATE, "onPlayerStateChanged", this);
        }

        /**
         * Adds the shared glow to this view's overlay, waits 150ms, fades its alpha linearly from
         * 100 to 0 over 200ms, then removes it. Nothing happens until recalculateGradient has
         * built the drawable.
         */
        public void dispatchHighlight() {
            if (highlightDrawable != null) {
                getOverlay().add(highlightDrawable);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final ValueAnimator valueAnimator = ValueAnimator.ofInt(100, 0);
                        valueAnimator.setInterpolator(new LinearInterpolator());
                        valueAnimator.setDuration(200);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int alpha = (Integer) animation.getAnimatedValue();
                                // The alpha is set on the shared drawable, and invalidate redraws
                                // this view so the fade shows.
                                highlightDrawable.setAlpha(alpha);
                                invalidate();
                            }
                        });
                        valueAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Removal happens only when the animation ends, so the glow stays
                                // in the overlay for about 350ms in all.
                                getOverlay().remove(highlightDrawable);
                            }
                        });
                        valueAnimator.start();
                    }
                }, 150);
            }
        }

        // called by name from the native player listener registration
        private void onPlayerStateChanged(int state) {
            // Only state 2 triggers the highlight; any other state is ignored.
            if (state == 2) {
                dispatchHighlight();
            }
        }

        @Override
        public void packControllerWillBeDestroyed() {
            // Unregisters with the playerIndex stored in packControllerCreated.
            PackController.instance.getPadControllerForPlayerIndex(playerIndex).unRegisterPadListener(this);
            RLEngine.instance.players.unRegisterListener(playerIndex, this);
        }

        private void displayFreePad() {
            // A pad without a sample shows the add-sequence icon.
            setImageResource(R.drawable.vector_add_drum_sequence);
        }

        /**
         * Scales the icon to 60% of the view height (80% when zoomed below half size), places it
         * horizontalPadding from the left, centres it vertically, and gives the rest of the width,
         * minus three paddings, to the name. For a 24x24 icon in a 300x100 view: padding 15, scale
         * 2.5, icon width 60, name width 300 - 60 - 45 = 195 and text size 30.
         */
        private void calculateTitleAndInstrumentIconRatio() {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                final float imageRatio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
                final float imageBoost = getHeight() * .6f;
                horizontalPadding = (int) (getWidth() * .05f + .5f);

                float currentScaleBoost = imageBoost;
                if (currentScale < .5f)
                    currentScaleBoost = getHeight() * .8f;
                // imageRatio * boost / intrinsicWidth equals boost / intrinsicHeight, so both axes
                // get the same scale and the aspect ratio is kept.
                float ratioXBoost = imageRatio * currentScaleBoost / drawable.getIntrinsicWidth();
                float boostedIconWidth = ((drawable.getIntrinsicWidth() * ratioXBoost));

                // preScale pivots on the icon centre, which grows the icon by half its extra width
                // on each side; shifting by (60 - 24) / 2 = 18 puts its left edge back at the
                // padding.
                float boostedIconWidthTranslationFix = (boostedIconWidth - drawable.getIntrinsicWidth()) / 2f;

                // The vertical offset (100 - 24) * .5 = 38, scaled about the centre, spans 20 to
                // 80, centred in a height of 100.
                imageMatrix.setTranslate(horizontalPadding + boostedIconWidthTranslationFix, Math.round((getHeight() - drawable.getIntrinsicHeight()) * .5f));
                imageMatrix.preScale(ratioXBoost, currentScaleBoost / drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth() / 2f, drawable.getIntrinsicHeight() / 2f);
                setImageMatrix(imageMatrix);
                availablePadNameWidth = (int) (getWidth() - boostedIconWidth - horizontalPadding * 3 + .5f);
                padNameTextPaint.setTextSize(getHeight() * .3f);
                checkPadNameLayout();
            }
        }

        @Override
        public void onPadChanged(PadWrapperInfo padWrapperInfo, Set<Integer> padChangedParams) {
            // 9: instrument changed, 5: sample name changed, 24: color changed
            if (!padChangedParams.contains(9) && !padChangedParams.contains(5) && !padChangedParams.contains(24))
                return;
            // A pad counts as free when there is no info or sampleId is negative; then the icon is
            // cleared and the add icon shown.
            if (padWrapperInfo != null && padWrapperInfo.sampleId >= 0) {
                if (padChangedParams.contains(9))
                    updateInstrumentIfNeeded(InstrumentUtils.getInstrumentFromInstrumentId(padWrapperInfo.instrumentId));

                if (displayTitleInPadRule && padChangedParams.contains(5)) {
                    // Changing the name also recomputes the icon placement, which sets the name
                    // width and rebuilds the text layout.
                    padName = padWrapperInfo.name;

                    if (displayTitleInPadRule) {
                        calculateTitleAndInstrumentIconRatio();
                    } else
                        checkPadNameLayout();
                }

                // Mixer column colour replaces the tint only in mixer-colour mode; in instrument
                // mode the family tint from updateInstrumentIfNeeded stays.
                if (padChangedParams.contains(24) && !displayInstrumentColor) {
                    final int bgColor = com.evlevan.common.utils.ColorUtils.getPadActiveColor(com.evlevan.common.utils.ColorUtils.getColorIDForCol(padWrapperInfo.mixColIndex));
                    // A ColorStateList with one empty state set applies the colour to every view
                    // state.
                    ImageViewCompat.setImageTintList(this, new ColorStateList(new int[][]{new int[0]}, new int[]{bgColor}));
                }

            } else {
                updateInstrumentIfNeeded(null);
                displayFreePad();
            }
        }

        @Override
        public void onPadLoading(PadController padController) {

            // While loading, only the instrument icon and tint are updated; name and mixer colour
            // wait for onPadChanged.
            PadWrapperInfo padWrapperInfo = padController.getPadWrapperInfo();
            if (padWrapperInfo == null)
                updateInstrumentIfNeeded(null);
            else
                updateInstrumentIfNeeded(InstrumentUtils.getInstrumentFromInstrumentId(padWrapperInfo.instrumentId));
        }

        /**
         * Compares by reference, so the same instance skips all work. Null clears the icon with no
         * tint change; a negative iconRes clears the icon but still applies the family tint.
         */
        private void updateInstrumentIfNeeded(Instrument instrument) {
            if (currentInstrument == instrument)
                return;
            currentInstrument = instrument;

            if (currentInstrument == null) {
                setImageDrawable(null);
                return;
            }
            if (currentInstrument.iconRes < 0)
                setImageDrawable(null);
            else
                setImageResource(currentInstrument.iconRes);

            if (displayInstrumentColor) {
                // The tint comes from the instrument family's ordinal, so every instrument of a
                // family shares a colour.
                final int bgColor = com.evlevan.common.utils.ColorUtils.getPadColorForInstrumentFamily(currentInstrument.family.ordinal(), false);
                ImageViewCompat.setImageTintList(this, new ColorStateList(new int[][]{new int[0]}, new int[]{bgColor}));
            }



        }
    }
}
