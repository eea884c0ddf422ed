// Stand-in for antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator (circular progress
// view library, not served): a View that draws its progress as an arc from the start angle, with a dot
// at the arc's end.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {
    private double maxProgress = 100;
    private double currentProgress = 0;
    /** Degrees, as Canvas.drawArc counts them: 0 is three o'clock, 270 is twelve o'clock. */
    private int startAngle = 270;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    /**
     * attrs reach only View here, whereas the library reads the indicator's own XML attributes,
     * such as colors and stroke widths, from them.
     */
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.WHITE);
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(double currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    public void setDotColor(int color) {
        dotPaint.setColor(color);
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth();
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (arcBounds.width() <= 0 || arcBounds.height() <= 0) {
            return;
        }
        double fraction = maxProgress > 0 ? Math.max(0, Math.min(1, currentProgress / maxProgress)) : 0;
        float sweep = (float) (360 * fraction);
        // Only the arc and the dot are drawn, whereas the library also draws a background ring and
        // the progress text in the centre.
        canvas.drawArc(arcBounds, startAngle, sweep, false, progressPaint);

        double endRadians = Math.toRadians(startAngle + sweep);
        float dotX = arcBounds.centerX() + (float) (arcBounds.width() / 2 * Math.cos(endRadians));
        float dotY = arcBounds.centerY() + (float) (arcBounds.height() / 2 * Math.sin(endRadians));
        canvas.drawCircle(dotX, dotY, inset, dotPaint);
    }
}
