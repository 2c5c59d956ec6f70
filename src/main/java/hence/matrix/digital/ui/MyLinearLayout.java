/*
 * A LinearLayout that draws a white filled rectangle with a gray shadow behind its children on
 * each draw pass. Every constructor delegates to the four-argument one, which creates the paint
 * before initPaint sets it up, so initPaint always gets a non-null paint.
 */
package hence.matrix.digital.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MyLinearLayout extends LinearLayout {

    private Paint paint;

    public MyLinearLayout(Context context) {
        this(context, null);
    }

    public MyLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true); // 消除锯齿
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        // Blur radius 45, with the shadow shifted 20 px right and 20 px down, so the gray falls
        // toward the bottom-right of the rectangle.
        paint.setShadowLayer(45, 20, 20, Color.GRAY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path covers the view's full bounds, starting at the top-left corner and running
        // clockwise. It is drawn before the children so they sit on top of it.
        Path p = new Path();
        p.moveTo(0,0);
        p.lineTo(getWidth(),0);
        p.lineTo(getWidth(),getHeight());
        p.lineTo(0,getHeight());
        p.close();
        canvas.drawPath(p, paint);
        super.dispatchDraw(canvas);
    }


}
