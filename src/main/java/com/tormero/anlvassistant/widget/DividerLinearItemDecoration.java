/*
 * Reserves a gap after each list item except the last and fills it with the theme's list divider.
 * getItemOffsets makes room for the gap and onDraw paints into it. Both ask hasDividerAfter, so
 * the reserved space and the painting always match the same items; orientation decides whether the
 * gap sits below or to the right of an item.
 */
package com.tormero.anlvassistant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider between the items of a linear list: a gap of the given thickness after every item but
 * the last, filled with the theme's list divider.
 */
public class DividerLinearItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Null when the theme defines no listDivider; onDraw then paints nothing, but getItemOffsets
     * still reserves the gaps.
     */
    private final Drawable divider;
    private final int orientation;
    private final int size;

    /**
     * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL, as the list scrolls
     * @param px          the divider's thickness in pixels
     */
    public DividerLinearItemDecoration(Context context, int orientation, int px) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.size = px;
    }

    /**
     * Counts from the layout state, e.g. with 5 items positions 0 to 3 get a divider and position
     * 4 does not; a view with no adapter position gets none.
     */
    private boolean hasDividerAfter(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDividerAfter(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            // Any orientation value other than VERTICAL is laid out as horizontal.
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasDividerAfter(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding the translation keeps the divider moving with its row during item
                // animations instead of staying at the row's laid-out place.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(),
                        left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
