/*
 * Hides the floating action button while nested content scrolls one way and shows it again when
 * the content scrolls back. CoordinatorLayout asks onStartNestedScroll whether to follow a scroll,
 * then passes each scroll step to onNestedScroll, where the sign of the total vertical delta picks
 * the action.
 */
package com.jalvivel.mangaleaf.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FABBehavior extends FloatingActionButton.Behavior {

    public FABBehavior() {
    }

    /**
     * Used when the behavior is declared in layout XML and inflated with attributes.
     */
    public FABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                   View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                                   int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Consumed plus unconsumed gives the whole step: 10 + 5 = 15 hides the button, -8 shows
        // it, and 0 does nothing.
        if (dyConsumed + dyUnconsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new HideCallback());
        } else if (dyConsumed + dyUnconsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                     View directTargetChild, View target, int axes, int nestedScrollType) {
        // only vertical nested scrolling is handled
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
