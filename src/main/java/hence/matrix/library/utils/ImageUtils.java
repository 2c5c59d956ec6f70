package hence.matrix.library.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import hence.matrix.library.base.AppConfig;

/** Pictures made for sharing, kept in the app's picture folder. */
public class ImageUtils {

    private static final int MAX_SHARE_KB = 100;

    /** The scroll view's content, scrolled-out parts included, on white. */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        View content = scrollView.getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(content.getLeft(), 0);
        content.draw(canvas);
        return bitmap;
    }

    /** The picture as a JPEG of falling quality (down to 10) until it is at most 100 KB, decoded again. */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_SHARE_KB * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
    }

    /** Saves the picture as name.jpg in the picture folder; its path, or null when it can't be written. */
    public static String savePic(Activity activity, Bitmap bitmap, String name) {
        File file = new File(AppConfig.INSTANCE.getPictureDir(), name + ".jpg");
        return write(bitmap, Bitmap.CompressFormat.JPEG, file) ? file.getPath() : null;
    }

    /** The app's icon as share_icon.png in the picture folder (written once), the thumbnail of shared links. */
    public static String getShareIconPath(Context context) {
        File file = new File(AppConfig.INSTANCE.getPictureDir(), "share_icon.png");
        if (file.exists()) return file.getPath();
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return write(bitmap, Bitmap.CompressFormat.PNG, file) ? file.getPath() : null;
    }

    private static boolean write(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
