package app.tabindicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import animation.InterpolationUtils;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

/**
 * Slides the indicator between tabs with the leading edge running ahead of the trailing one. It
 * stretches mid-way and ends at the target tab's width.
 */
public final class StretchTabIndicator extends TabIndicatorInterpolator {
    @Override
    public final void updateIndicatorForOffset(TabLayout tabLayout, View from, View to, float fraction, Drawable indicator) {
        RectF leftFrom = calculateIndicatorWidthForTab(tabLayout, from);
        RectF rightTo = calculateIndicatorWidthForTab(tabLayout, to);
        // Equal left edges take the leftward branch.
        boolean rightDirection = leftFrom.left < rightTo.left;
        float left;
        float right;
        if (rightDirection) {
            // rightwards motion: quickly extend to the right side, then slowly trail the left side behind
            double t = fraction * Math.PI / 2;
            // At fraction 0.5 the angle is π/4, so the leading edge is 0.71 of the way and the
            // trailing edge 0.29. Both are 0 at the start and 1 at the end.
            left = (float) (1D - Math.cos(t));
            right = (float) Math.sin(t);
        } else {
            // leftwards motion: quickly extend to the left side, then slowly trail the right side behind
            double t = fraction * Math.PI / 2;
            left = (float) Math.sin(t);
            right = (float) (1D - Math.cos(t));
        }
        int l = InterpolationUtils.lerp(left, (int) leftFrom.left, (int) rightTo.left);
        // Only left and right move; top and bottom keep the current bounds.
        int t = indicator.getBounds().top;
        int r = InterpolationUtils.lerp(right, (int) leftFrom.right, (int) rightTo.right);
        int b = indicator.getBounds().bottom;
        indicator.setBounds(l, t, r, b);
    }
}
