package app.db;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One stroke of an unlock pattern: a line from (startX, startY) to (endX, endY) in the colour and
 * width given, drawn over the pattern grid.
 */
public class PatternLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float startX, startY, endX, endY;

    public PatternLineView(Context context, float startX, float startY, float endX, float endY, int color, int strokeWidth) {
        super(context);
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }
}
