/*
 * Fades the TabLayout indicator instead of sliding it. The indicator sits on whichever tab is
 * nearer, and only its opacity changes as the fraction moves from 0 to 1.
 */
package app.tabindicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import animation.InterpolationUtils;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public final class FadeTabIndicator extends TabIndicatorInterpolator {
    @Override
    public final void updateIndicatorForOffset(TabLayout tabLayout, View from, View to, float fraction, Drawable indicator) {
        // At a fraction of exactly 0.5 the destination tab is used, because the test is strictly
        // less than.
        View nearest = fraction < 0.5F ? from : to;
        RectF bounds = calculateIndicatorWidthForTab(tabLayout, nearest);
        // fade out during the first half, and fade back in during the second
        float alpha = fraction < 0.5F
                ? InterpolationUtils.lerpInRange(1F, 0F, 0F, 0.5F, fraction)
                : InterpolationUtils.lerpInRange(0F, 1F, 0.5F, 1F, fraction);

        // The drawable keeps its current top and bottom, so only its horizontal extent changes.
        indicator.setBounds((int) bounds.left, indicator.getBounds().top, (int) bounds.right, indicator.getBounds().bottom);
        // Drawable alpha runs from 0 to 255, so alpha is scaled; an alpha of 0.5 becomes 127 after
        // the int cast.
        indicator.setAlpha((int) (alpha * 255F));
    }
}
