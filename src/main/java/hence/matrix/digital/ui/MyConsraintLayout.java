/*
 * A ConstraintLayout that fills its whole area with an anti-aliased white paint on every draw
 * pass, then draws its children on top.
 */
package hence.matrix.digital.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class MyConsraintLayout extends ConstraintLayout {

    private Path clipPath;
    private Paint paint;

    public MyConsraintLayout(Context context) {
        this(context, null);
    }

    public MyConsraintLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyConsraintLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The fill has to come before super.dispatchDraw so the children paint over it; in the
        // other order the white rectangle would hide them.
        canvas.drawRect(0,0,getWidth(),getHeight(),paint);


        super.dispatchDraw(canvas);

    }



}
