package com.tormero.anlvassistant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider for a grid: a gap of the given width between neighbouring cells (none at the outer
 * left and right edges) and below every row, filled with the theme's list divider. Cells that
 * span several columns are taken into account.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int size;
    private final Rect bounds = new Rect();

    /**
     * @param px the gap's width in pixels
     */
    public DividerGridItemDecoration(Context context, int px) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.size = px;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        if (position != RecyclerView.NO_POSITION && parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
            spanCount = layoutManager.getSpanCount();
            spanSize = lookup.getSpanSize(position);
            spanIndex = lookup.getSpanIndex(position, spanCount);
        }
        // Each gap is shared by the two cells beside it, so every column keeps the same width.
        // E.g. 4 columns, px 8: offsets (left,right) are (0,6) (2,4) (4,2) (6,0).
        outRect.set(spanIndex * size / spanCount, 0,
                size - (spanIndex + spanSize) * size / spanCount, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            drawGap(c, bounds.left, bounds.top, left, bounds.bottom);
            drawGap(c, right, bounds.top, bounds.right, bounds.bottom);
            drawGap(c, left, bottom, right, bounds.bottom);
        }
    }

    private void drawGap(Canvas c, int left, int top, int right, int bottom) {
        if (right > left && bottom > top) {
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
