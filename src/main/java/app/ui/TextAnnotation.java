package app.ui;

import android.graphics.Paint;
import android.graphics.RectF;

/** A note written on a page: its text drawn with paint, its baseline starting at x, y. */
public class TextAnnotation {
    public String text;
    public float x, y;
    public Paint paint;
    /** Where the text stands on the page, as update() last measured it. */
    public RectF bounds = new RectF();

    public TextAnnotation(String text, float x, float y, Paint paint) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.paint = paint;
        update();
    }

    /** Measures the text again after its text or paint changed. */
    public void update() {
        // ascent is negative and descent positive. At x = 10, y = 100 with ascent -28, descent 7
        // and a width of 60, the bounds run from (10, 72) to (70, 107).
        bounds.set(x, y + paint.ascent(), x + paint.measureText(text), y + paint.descent());
    }
}
