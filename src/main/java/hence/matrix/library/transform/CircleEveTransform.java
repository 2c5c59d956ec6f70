/*
 * Glide transformation that crops an image to a circle and places it on a larger canvas ringed by
 * a radial shadow. transform does the drawing. equals, hashCode and updateDiskCacheKey all include
 * radius, so results with different radii are cached separately.
 */
package hence.matrix.library.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

// 圆形头像外加一圈径向渐变阴影
public class CircleEveTransform extends BitmapTransformation {

    private static final String ID = "com.bumptech.glide.load.resource.bitmap.GlideCircleEveTransform.1";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private static final int VERSION = 1;
    private int radius = 0;

    public CircleEveTransform(int radius) {
        this.radius = radius;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

        Bitmap source = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        final int bodyWidth = source.getWidth() / 2;
        // The canvas grows by radius on every side: a 100 px wide crop with radius 10 gives a 120
        // by 120 bitmap.
        Bitmap target2 = Bitmap.createBitmap(source.getWidth() + radius * 2, source.getHeight() + radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target2);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        float centerRadius = bodyWidth + radius;
        // The gradient is centered on the canvas: transparent at the center, black at bodyWidth
        // (the crop's edge), and transparent again at the canvas edge. With bodyWidth 50 and
        // radius 10, the black stop sits at 50/60, about 0.83.
        paint.setShader(new RadialGradient(centerRadius, centerRadius, centerRadius, new int[]{
                Color.TRANSPARENT, Color.BLACK, Color.TRANSPARENT},
                new float[]{0, bodyWidth / (bodyWidth + radius * 1f), 1}, Shader.TileMode.CLAMP));

        canvas.drawCircle(centerRadius, centerRadius, centerRadius, paint);

        final float scale = 0.8f;
        // With radius 10, the crop is drawn at (8, 8) rather than (10, 10).
        canvas.drawBitmap(source, radius * scale, radius * scale, paint);
        return target2;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleEveTransform && ((CircleEveTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return 1769321543 + radius * 31;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Adds the ID bytes and then radius as four big-endian bytes, so the disk cache key
        // changes with radius.
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
