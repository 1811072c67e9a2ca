/*
 * Draws a horizontal divider under each visible child of a RecyclerView, inset by the list padding
 * and by dividerStart and dividerEnd. The width-and-color constructor draws a Paint line. The
 * Context constructor reads the theme's listDivider drawable and draws it at its intrinsic height.
 * Item offsets are left to the superclass, so the dividers draw over existing space and reserve
 * none.
 */
package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private Paint dividerPaint;
    private int dividerEnd;
    private int dividerStart;

    public GridSpacingDecoration(int width, int color) {
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(color);
        dividerPaint.setStrokeWidth(width);
    }

    public GridSpacingDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    public int getDividerStart() {
        return dividerStart;
    }

    /**
     * Returns this so the insets can be chained after construction.
     */
    public GridSpacingDecoration setDividerStart(int dividerStart) {
        this.dividerStart = dividerStart;
        return this;
    }

    public int getDividerEnd() {
        return dividerEnd;
    }

    public GridSpacingDecoration setDividerEnd(int dividerEnd) {
        this.dividerEnd = dividerEnd;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Example: padding 16 on each side, dividerStart 8, dividerEnd 8 and width 400 give a span
        // from x 24 to 400 - 16 - 8 = 376.
        final int left = parent.getPaddingLeft() + dividerStart;
        final int right = parent.getWidth() - parent.getPaddingRight() - dividerEnd;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The top edge is the child's bottom plus its bottom margin, so the divider sits just
            // below the margin.
            final int top = child.getBottom() + params.bottomMargin;
            // The Paint constructor leaves divider null, which selects the line. The Context
            // constructor takes the drawable path whenever the theme supplies one.
            if (divider == null) {
                c.drawLine(left, top, right, top, dividerPaint);
            } else {
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

}
