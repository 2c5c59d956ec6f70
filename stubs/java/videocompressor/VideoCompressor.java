/*
 * Stand-in for the video compressor that ImageSelector calls (a library the shrunk build names only as c.h.a.c, not
 * identified and not to be had): transcoding is a media engine, so this one keeps the video as it is and reports it
 * at once as the compressed file.
 */
package videocompressor;

import java.io.File;

public final class VideoCompressor {

    private VideoCompressor() {
    }

    /**
     * @param srcPath   the video
     * @param hd        the height of the compressed video, in pixels
     * @param frameRate its frames per second
     */
    public static void compress(String srcPath, int hd, int frameRate, Listener listener) {
        listener.onStart();
        if (srcPath == null || !new File(srcPath).isFile()) {
            listener.onFinish(false, "视频文件不存在");
            return;
        }
        listener.onProgress(1f);
        listener.onFinish(true, srcPath);
    }

    public interface Listener {
        void onStart();

        /** result: whether it worked; outPathOrMsg: the compressed file, or why it failed. */
        void onFinish(boolean result, String outPathOrMsg);

        /** progress: 0 to 1. */
        void onProgress(float progress);
    }
}
