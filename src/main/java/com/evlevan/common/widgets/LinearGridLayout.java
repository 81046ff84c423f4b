package com.evlevan.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evlevan.common.R;

/**
 * Lays its children out in a grid of equal cells, row after row, as many columns as the pad grid
 * (R.integer.numCols). Each child fills its cell less its margins.
 */
public class LinearGridLayout extends ViewGroup {

    private final int numColumns;

    public LinearGridLayout(Context context) {
        this(context, null);
    }

    public LinearGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        numColumns = Math.max(1, getResources().getInteger(R.integer.numCols));
    }

    private int numRows() {
        return Math.max(1, (getChildCount() + numColumns - 1) / numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / numColumns;
        int cellHeight = (height - getPaddingTop() - getPaddingBottom()) / numRows();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] margins = margins(child);
            child.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - margins[0] - margins[2]), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight - margins[1] - margins[3]), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / numColumns;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / numRows();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] margins = margins(child);
            int left = getPaddingLeft() + (i % numColumns) * cellWidth + margins[0];
            int top = getPaddingTop() + (i / numColumns) * cellHeight + margins[1];
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private static int[] margins(View child) {
        LayoutParams params = child.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            MarginLayoutParams m = (MarginLayoutParams) params;
            return new int[]{m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin};
        }
        return new int[4];
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
