package com.evlevan.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evlevan.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pads grid: numCols x numRows pads of equal size with a gap between them, pad i of the list
 * at column i % numCols and row i / numCols (RLPlayer.padIndexInGrid). Other children (overlays)
 * are laid out by subclasses.
 */
public class PadsLayout<T extends AbstractPadView> extends ViewGroup {

    private final List<T> pads = new ArrayList<>();
    private final int numCols;
    private final int numRows;
    private int space;

    public PadsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        numCols = getResources().getInteger(R.integer.numCols);
        numRows = getResources().getInteger(R.integer.numRows);
        space = getResources().getDimensionPixelSize(R.dimen.space_between_pads);
    }

    public void addPadView(T padView) {
        // Pads come before the other children, so overlays are drawn over them.
        pads.add(padView);
        addView(padView, pads.size() - 1);
    }

    public T getPadAt(int padIndex) {
        return padIndex >= 0 && padIndex < pads.size() ? pads.get(padIndex) : null;
    }

    public int getNumPads() {
        return pads.size();
    }

    /** The gap between pads, in pixels. */
    public void useRawSpace(int spaceInPx) {
        if (space == spaceInPx) return;
        space = spaceInPx;
        requestLayout();
    }

    protected int getPadWidth() {
        return Math.max(0, (getWidth() - space * (numCols - 1)) / numCols);
    }

    protected int getPadHeight() {
        return Math.max(0, (getHeight() - space * (numRows - 1)) / numRows);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int padWidth = Math.max(0, (width - space * (numCols - 1)) / numCols);
        int padHeight = Math.max(0, (height - space * (numRows - 1)) / numRows);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(padWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(padHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int padWidth = getPadWidth();
        int padHeight = getPadHeight();
        for (int i = 0; i < pads.size(); i++) {
            View pad = pads.get(i);
            int left = (i % numCols) * (padWidth + space);
            int top = (i / numCols) * (padHeight + space);
            pad.layout(left, top, left + padWidth, top + padHeight);
        }
    }
}
