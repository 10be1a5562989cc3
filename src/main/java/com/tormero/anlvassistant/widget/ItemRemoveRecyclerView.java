package com.tormero.anlvassistant.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.d.ItemListener;
import com.tormero.anlvassistant.holder.ItemRemoveHolder;

/**
 * A list whose rows can be swiped left to show their delete button.
 *
 * Each row holds item_layout (the holder's itemLayout): a horizontal LinearLayout with the row's
 * content at full width followed by item_delete, which lies beyond the right edge until the row
 * is swiped. A swipe scrolls item_layout by up to item_delete's width; on release the row opens
 * or closes. A tap on a row calls ItemListener.onItemClick; a tap on item_delete closes the row
 * and calls onPositionSelected. One row is open at a time: a touch anywhere but on its delete
 * button closes it.
 */
public class ItemRemoveRecyclerView extends RecyclerView {

    private static final int SETTLE_DURATION = 200;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final Scroller scroller;
    private final Rect hitRect = new Rect();
    private ItemListener listener;

    /** item_layout and item_delete of the row under the finger; null when it cannot be swiped. */
    private View touchedLayout;
    private View touchedDelete;
    /** item_layout and item_delete of the open row; null when every row is closed. */
    private View openLayout;
    private View openDelete;
    /** item_layout that the scroller is moving. */
    private View settlingLayout;

    private float downX;
    private float downY;
    private float lastX;
    private boolean swiping;
    /** The gesture only closed the open row; it is consumed and goes nowhere else. */
    private boolean closingGesture;
    private VelocityTracker velocityTracker;

    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (settlingLayout == null) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                settlingLayout.scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            } else {
                settlingLayout.scrollTo(scroller.getFinalX(), 0);
                settlingLayout = null;
            }
        }
    };

    public ItemRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public ItemRemoveRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemRemoveRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                bindRow(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A recycled row comes back closed.
                View layout = findItemLayout(view);
                if (layout == null) {
                    return;
                }
                if (layout == settlingLayout) {
                    scroller.abortAnimation();
                    settlingLayout = null;
                }
                if (layout == openLayout) {
                    openLayout = null;
                    openDelete = null;
                }
                layout.scrollTo(0, 0);
            }
        });
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    private void bindRow(final View row) {
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a row is open a tap only closes it.
                if (openLayout != null) {
                    settle(openLayout, 0);
                    openLayout = null;
                    openDelete = null;
                    return;
                }
                int position = getChildAdapterPosition(row);
                if (listener != null && position != NO_POSITION) {
                    listener.onItemClick(row, position);
                }
            }
        });
        final View layout = findItemLayout(row);
        View delete = layout == null ? null : layout.findViewById(R.id.item_delete);
        if (delete != null) {
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getChildAdapterPosition(row);
                    if (layout == settlingLayout) {
                        scroller.abortAnimation();
                        settlingLayout = null;
                    }
                    layout.scrollTo(0, 0);
                    if (layout == openLayout) {
                        openLayout = null;
                        openDelete = null;
                    }
                    if (listener != null && position != NO_POSITION) {
                        listener.onPositionSelected(position);
                    }
                }
            });
        }
    }

    private View findItemLayout(View row) {
        ViewHolder holder = getChildViewHolder(row);
        return holder instanceof ItemRemoveHolder ? ((ItemRemoveHolder) holder).itemLayout : null;
    }

    /** Whether the event lies on the view, as it is shown now (its row's scroll included). */
    private boolean isOnView(View view, MotionEvent e) {
        if (view == null) {
            return false;
        }
        hitRect.set(0, 0, view.getWidth(), view.getHeight());
        offsetDescendantRectToMyCoords(view, hitRect);
        return hitRect.contains((int) e.getX(), (int) e.getY());
    }

    /** Scrolls the row's item_layout to scrollX over a short animation. */
    private void settle(View layout, int scrollX) {
        if (settlingLayout != null && !scroller.isFinished()) {
            scroller.abortAnimation();
            settlingLayout.scrollTo(scroller.getFinalX(), 0);
        }
        removeCallbacks(settleStep);
        settlingLayout = layout;
        scroller.startScroll(layout.getScrollX(), 0, scrollX - layout.getScrollX(), 0, SETTLE_DURATION);
        postOnAnimation(settleStep);
    }

    private void startGesture(MotionEvent e) {
        swiping = false;
        closingGesture = false;
        downX = lastX = e.getX();
        downY = e.getY();
        touchedLayout = null;
        touchedDelete = null;
        if (velocityTracker != null) {
            velocityTracker.clear();
        }

        if (openLayout != null) {
            if (!isOnView(openDelete, e)) {
                settle(openLayout, 0);
                openLayout = null;
                openDelete = null;
                closingGesture = true;
            }
            // On the open row's delete button the tap goes to the button.
            return;
        }

        View row = findChildViewUnder(e.getX(), e.getY());
        View layout = row == null ? null : findItemLayout(row);
        View delete = layout == null ? null : layout.findViewById(R.id.item_delete);
        if (delete != null && delete.getWidth() > 0) {
            touchedLayout = layout;
            touchedDelete = delete;
        }
    }

    /** Starts a swipe once the finger has moved past the touch slop, more across than along. */
    private boolean checkSwipeStart(MotionEvent e) {
        float dx = e.getX() - downX;
        float dy = e.getY() - downY;
        if (touchedLayout != null && !swiping && getScrollState() == SCROLL_STATE_IDLE
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            lastX = e.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    private void track(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
    }

    private void endGesture() {
        swiping = false;
        touchedLayout = null;
        touchedDelete = null;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startGesture(e);
            if (closingGesture) {
                return true;
            }
        }
        if (touchedLayout != null) {
            track(e);
            if (action == MotionEvent.ACTION_MOVE && checkSwipeStart(e)) {
                return true;
            }
        }
        boolean intercepted = super.onInterceptTouchEvent(e);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endGesture();
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (closingGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                closingGesture = false;
                endGesture();
            }
            return true;
        }
        if (touchedLayout != null) {
            // Rows without a click listener pass the whole gesture here, not through intercept.
            if (action != MotionEvent.ACTION_DOWN) {
                track(e);
            }
            if (action == MotionEvent.ACTION_MOVE) {
                checkSwipeStart(e);
            }
        }
        if (!swiping) {
            boolean handled = super.onTouchEvent(e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                endGesture();
            }
            return handled;
        }

        int maxScroll = touchedDelete.getWidth();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                int scrollX = touchedLayout.getScrollX() + (int) (lastX - e.getX());
                lastX = e.getX();
                touchedLayout.scrollTo(Math.max(0, Math.min(maxScroll, scrollX)), 0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // A fling decides by its direction, a slow release by how far the row was moved.
                boolean open = Math.abs(velocityX) > minFlingVelocity
                        ? velocityX < 0
                        : touchedLayout.getScrollX() > maxScroll / 2;
                settle(touchedLayout, open ? maxScroll : 0);
                if (open) {
                    openLayout = touchedLayout;
                    openDelete = touchedDelete;
                }
                endGesture();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                settle(touchedLayout, 0);
                endGesture();
                break;
        }
        return true;
    }
}
