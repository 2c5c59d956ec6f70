/*
 * Draws a square ring gauge: a light track that spans nearly the whole circle, and a progress arc
 * on top of it that starts at twelve o'clock and covers progress out of maxStepNumber.
 * startProgressAnimation stores the target, sizes the animation's duration from it and runs
 * ProgressAnimation. Each frame of that animation updates sweepAngle, percent and currentValue and
 * requests a redraw. onMeasure forces the view square and derives the arc bounds and stroke widths
 * from its side. The arc is painted with a sweep gradient unless setColor switches it to one flat
 * color.
 */
package hence.matrix.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import hence.matrix.library.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 圆形进度条，可设置单一颜色或渐变色，带进度动画。
 */
public class CircleProgressBar extends View {
    private Paint progressPaint;

    private float sweepAngle;

    private int[] gradientColors;

    private float ringOffset;

    private int currentValue;

    /**
     * The value that counts as a full ring; the sweep angle, the percentage and the duration are
     * all scaled against it.
     */
    private int maxStepNumber = 12;

    private RectF rect = new RectF();

    /**
     * Inset of the arc from the view edge, 25/500 of the side; it is also the stroke width.
     */
    private float ringInset;

    private int progress;

    private ProgressAnimation animation;
    private Paint backgroundPaint;
    private float percent;
    private final Context context;
    private DecimalFormat decimalFormat = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs,
                             int style) {
        super(context, attrs, style);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        gradientColors = new int[] {0xFF287ADD,0xFF28E6E6,0xFF287ADD,0xFF287ADD};
        //origin是原点横坐标，originY是原点纵坐标
        int origin = (int)getResources().getDimension(R.dimen.dp_55);
        int originY = (int)getResources().getDimension(R.dimen.dp_55);
        SweepGradient sweepGradient = new SweepGradient(origin, originY, gradientColors, null);

        progressPaint = new Paint();
        progressPaint.setShader(sweepGradient);
        progressPaint.setStyle(Style.STROKE);//设置为空心
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true); // 开启平滑效果

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#E6E7E9"));
        backgroundPaint.setStyle(Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setAntiAlias(true); // 开启平滑效果

        animation = new ProgressAnimation();
    }

    public void startProgressAnimation(int progress,int animationTime){
        this.progress = progress;
        this.setAnimationTime(animationTime);
        // progress must be assigned before setAnimationTime, since the duration is proportional to
        // it.
        startAnimation(animation);
    }

    /**
     * 动画效果
     */
    public class ProgressAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                // Rounded to one decimal through the formatter, e.g. progress 6 of 12 at time 0.5
                // gives 25.0.
                percent = Float
                        .parseFloat(decimalFormat.format(((progress * interpolatedTime * 100) / maxStepNumber)));
                // At 360 degrees per full ring, progress 6 of 12 at time 0.5 sweeps 90 degrees.
                sweepAngle = progress * interpolatedTime * 360 / maxStepNumber;
                currentValue = (int) (interpolatedTime * progress);
            } else {
                percent = Float.parseFloat(decimalFormat.format(((progress * 100f) / maxStepNumber)));
                // The final frame uses integer arithmetic: 6 * 360 / 12 = 180 degrees, and percent
                // becomes 50.0.
                sweepAngle = progress * 360 / maxStepNumber;
                currentValue = progress;
            }

            // Makes onDraw run with the new sweep; postInvalidate may be called from any thread.
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The track spans 359 degrees from three o'clock; the progress arc starts at 270, the top,
        // and runs clockwise.
        canvas.drawArc(rect, 0, 359, false, backgroundPaint);
        canvas.drawArc(rect, 270, sweepAngle, false, progressPaint);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);

        int height = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        // The side of the square is the smaller of the two measured sizes.
        int min = Math.min(width, height);// 获取View最短边的长度

        setMeasuredDimension(min, min);// 强制改View为以最短边为长度的正方形
        // For a 200 px side the inset is 10 and the offset 0, giving bounds 10..190 and a 10 px
        // stroke for both paints.
        ringInset = scaleByViewSize(25, min);
        ringOffset = scaleByViewSize(0, min);


        rect.set(ringInset+ringOffset, ringInset+ringOffset, min - ringInset-ringOffset,
                min - ringInset-ringOffset);

        progressPaint.setStrokeWidth((ringInset - ringOffset));
        backgroundPaint.setStrokeWidth((ringInset + ringOffset));
    }

    public float scaleByViewSize(float number, float viewsize) {
        // Maps a length defined against a 500-unit reference onto the actual side.
        return (float) (number / 500f) * viewsize;
    }

    public void setAnimationTime(int animationTime) {
        // The duration scales with the share of the ring to fill, in integer milliseconds: 1000 ms
        // for progress 6 of 12 gives 500 ms.
        animation.setDuration(animationTime * progress / maxStepNumber);
    }

    public void setColor(int color) {
        // The shader is cleared so that the flat color is the one that paints the arc.
        progressPaint.setShader(null);
        progressPaint.setColor(color);
    }

    public void setMaxstepnumber(int maxstepnumber) {
        this.maxStepNumber = maxstepnumber;
    }

    public void setShaderColor(int[] gradientColors){
        this.gradientColors = gradientColors;
        // The gradient center comes from a dimension resource, as in initPaints, not from the
        // measured size.
        SweepGradient sweepGradient22 = new SweepGradient(getResources().getDimension(R.dimen.dp_55),
                getResources().getDimension(R.dimen.dp_55), gradientColors, null);
        progressPaint.setShader(sweepGradient22);
    }
}
