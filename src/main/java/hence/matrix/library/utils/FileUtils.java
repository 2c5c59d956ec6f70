/*
 * Reads whole streams into memory for three uses: a file as Base64 text, the text of an asset, and
 * copying an asset to a path. readAll closes the stream it is given, so each caller passes it a
 * freshly opened stream and does not close it itself.
 */
package hence.matrix.library.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The whole content is held in memory, so its size is bounded by the heap.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, and the loop also stops on a read of 0.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The file's bytes as Base64 text, the form in which the upload API takes files. */
    public static String encodeBase64File(String path) throws IOException {
        return Base64.encodeToString(readAll(new FileInputStream(path)), Base64.NO_WRAP);
    }

    /** The text of an asset, or "" when it can't be read. */
    public static String getFromAssets(Context context, String fileName) {
        try {
            return new String(readAll(context.getAssets().open(fileName)), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void copyAssetsFileToSd(Context context, String assetName, String targetPath) throws IOException {
        File target = new File(targetPath);
        File parent = target.getParentFile();
        // Missing folders are made first; the mkdirs result is not checked.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        byte[] data = readAll(context.getAssets().open(assetName));
        // Overwrites any file already at the target path.
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(data);
        }
    }
}
