// Replacement for DragLinearLayout (com.jmedeisis:draglinearlayout): a vertical LinearLayout whose children
// are dragged by a handle; passing a draggable neighbour's middle swaps the two and reports onSwap.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private final Set<View> draggable = new HashSet<>();
    private OnViewSwapListener swapListener;

    public DragLinearLayout(Context context) {
        super(context);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    public void setViewDraggable(final View child, View handle) {
        draggable.add(child);
        handle.setOnTouchListener(new OnTouchListener() {
            float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        // keep a scrolling or sliding parent from taking the drag
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        child.setTranslationY(event.getRawY() - startY);
                        startY += swapIfPassed(child);
                        child.setTranslationY(event.getRawY() - startY);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        child.setTranslationY(0);
                        return true;
                }
                return false;
            }
        });
    }

    /** Swaps child with the neighbour whose middle it has passed; returns how far the child's slot moved. */
    private float swapIfPassed(View child) {
        int pos = indexOfChild(child);
        float middle = child.getTop() + child.getTranslationY() + child.getHeight() / 2f;
        int other = -1;
        if (child.getTranslationY() > 0 && pos + 1 < getChildCount())
            other = pos + 1;
        else if (child.getTranslationY() < 0 && pos > 0)
            other = pos - 1;
        if (other < 0)
            return 0;
        View neighbour = getChildAt(other);
        float neighbourMiddle = neighbour.getTop() + neighbour.getHeight() / 2f;
        if (!draggable.contains(neighbour) || (other > pos ? middle < neighbourMiddle : middle > neighbourMiddle))
            return 0;
        // The neighbour is moved, not the dragged child, so the child keeps its touch gesture.
        removeViewAt(other);
        addView(neighbour, pos);
        // Moves both to their new slots now, as the next layout pass will, so the following
        // move events measure against the new order.
        int slot = slot(neighbour);
        int sign = other > pos ? 1 : -1;
        child.offsetTopAndBottom(sign * slot);
        neighbour.offsetTopAndBottom(-sign * slot(child));
        if (swapListener != null)
            swapListener.onSwap(child, pos, neighbour, other);
        return sign * slot;
    }

    private static int slot(View v) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        return v.getHeight() + lp.topMargin + lp.bottomMargin;
    }
}
