/*
 * Sizes an emoji span to the surrounding text. getSize scales the emoji's metadata dimensions so
 * its height matches the paint's font line height, and stores the result for subclasses to draw
 * with.
 */
package emoji;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.emoji2.text.EmojiMetadata;

import androidx.core.util.Preconditions;

public abstract class EmojiReplacementSpan extends ReplacementSpan {
    private final EmojiMetadata metadata;
    private final Paint.FontMetricsInt fontMetrics;
    private short drawWidth;
    private short drawHeight;
    private float scale;

    EmojiReplacementSpan(EmojiMetadata metadata) {
        this.fontMetrics = new Paint.FontMetricsInt();
        // -1 marks not yet measured; getWidth returns -1 until getSize has run.
        this.drawWidth = -1;
        this.drawHeight = -1;
        this.scale = 1.0F;
        Preconditions.checkNotNull(metadata, "metadata cannot be null");
        this.metadata = metadata;
    }

    public final EmojiMetadata getMetadata() {
        return this.metadata;
    }

    final int getWidth() {
        return this.drawWidth;
    }

    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        paint.getFontMetricsInt(this.fontMetrics);
        // Example: ascent -40 and descent 10 give 50; with metadata height 100 the scale is 0.5,
        // so metadata width 136 becomes drawWidth 68, and the short cast truncates any fraction.
        this.scale = Math.abs(this.fontMetrics.descent - this.fontMetrics.ascent) * 1.0F / this.metadata.getHeight();
        this.drawHeight = (short) (this.scale * this.metadata.getHeight());
        this.drawWidth = (short) (this.scale * this.metadata.getWidth());
        if (fm != null) {
            // Copying the paint's own metrics keeps the emoji from changing the line's height.
            fm.ascent = this.fontMetrics.ascent;
            fm.descent = this.fontMetrics.descent;
            fm.top = this.fontMetrics.top;
            fm.bottom = this.fontMetrics.bottom;
        }

        return this.drawWidth;
    }
}
