/*
 * Draws a notification badge in the top-right corner of its bounds. setCount stores the text and
 * calls invalidateSelf, which asks the host to redraw; draw then picks the case: "0" draws
 * nothing, any other value draws the dot, and only a non-empty value also draws the text. setAlpha
 * applies the alpha to both paints.
 */
package com.renrinix.passwordsecure.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The badge in the notification icon's count layer: a red dot, with the count in it when there is
 * one. An empty count shows the dot alone; "0" shows nothing.
 */
public class NotificationBadgeDrawable extends Drawable {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String count = "";

    public NotificationBadgeDrawable(Context context) {
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The 10 is scaled by scaledDensity, so the text follows the user's font-size setting as
        // sp units do.
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The "0" check runs before anything is drawn, so neither the dot nor the text appears.
        if (count.equals("0")) return;
        Rect bounds = getBounds();
        // The radius is a quarter of the shorter side, so the circle spans half of it. For 48 by
        // 48 bounds the radius is 12, and the centre sits at right minus 12 and top plus 12,
        // touching the top and right edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        if (!count.isEmpty()) {
            textPaint.getTextBounds(count, 0, count.length(), textBounds);
            // Centre alignment handles the horizontal position. Adding half the measured text
            // height moves the baseline down, which centres the glyphs vertically on the dot.
            canvas.drawText(count, centerX, centerY + textBounds.height() / 2f, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The badge covers only part of its bounds, so it reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
