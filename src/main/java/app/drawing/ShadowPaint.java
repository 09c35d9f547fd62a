/*
 * Holds the paints, path and colors used to draw a soft shadow. The gradient stop arrays are
 * static, so every instance shares them.
 */
package app.drawing;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPaint {
    public static final int[] stopColors3 = new int[3];
    public static final float[] stopPositions3 = {0.0f, 0.5f, 1.0f};
    public static final int[] stopColors4 = new int[4];
    public static final float[] stopPositions4 = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Paint blurPaint;
    public final Paint edgePaint;
    public int faintColor;
    public int mediumColor;
    public final Paint fillPaint = new Paint();
    public final Path path = new Path();
    public final Paint shadowPaint = new Paint();
    public int strongColor;

    public ShadowPaint() {
        // -16777216 is opaque black, so a new instance starts with black shadow colors.
        applyColor(-16777216);
        this.fillPaint.setColor(0);
        // Flag 4 is Paint.DITHER_FLAG. edgePaint below copies this paint's flags and fill style.
        this.blurPaint = new Paint(4);
        this.blurPaint.setStyle(Paint.Style.FILL);
        this.edgePaint = new Paint(this.blurPaint);
    }

    // Derives the shadow's start, middle and end colors from one base color.
    public final void applyColor(int color) {
        // The alphas are 68, 20 and 0 out of 255. With black, strong is 0x44000000, medium is
        // 0x14000000 and faint is fully transparent.
        this.strongColor = ColorUtils.setAlphaComponent(color, 68);
        this.mediumColor = ColorUtils.setAlphaComponent(color, 20);
        this.faintColor = ColorUtils.setAlphaComponent(color, 0);
        this.shadowPaint.setColor(this.strongColor);
    }
}
