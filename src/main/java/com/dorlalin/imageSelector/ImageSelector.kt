/*
 * Picks images, videos or files for an activity and hands back a list of PictureInfo paths.
 * openSelector stores the callbacks and target size, asks for storage permission, then opens a
 * file picker, the camera directly, or a Matisse gallery. The host activity must forward its
 * results to onActivityResult, which crops with UCrop, shrinks images with Luban or videos one at
 * a time, then calls the stored listener. The listener, crop mode, camera file, crop path, result
 * list and video queue are all fields of this one object, so a selection started before the last
 * one returns overwrites that state.
 */
package com.dorlalin.imageSelector

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import app.popup.Futils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorlalin.imageSelector.bean.PictureInfo
import hence.matrix.library.utils.Permission
import hence.matrix.library.utils.toast.ToastCompat
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import top.zibin.luban.Luban

object ImageSelector {

    /**
     * Request codes that onActivityResult dispatches on; UCrop uses its own REQUEST_CROP code.
     */
    private const val REQUEST_CODE_CHOOSE = 20
    private const val REQUEST_CAMERA = 90
    private const val FILE_RESULT_CODE = 190

    /**
     * Crop modes, derived in openSelector from the requested width and height.
     */
    private const val NoCrop = 0
    private const val FixedCrop = 1
    private const val FreeCrop = 2

    private var type: Int = 0 //裁剪类型

    private var listener: ((ArrayList<PictureInfo>) -> Unit)? = null
    private var onVideoCompressListener: OnVideoCompressListener? = null
    /**
     * Read only in FixedCrop mode, as the UCrop aspect ratio and maximum output size.
     */
    private var width = -1
    private var height = -1
    /**
     * Crop output path, set when UCrop starts and read back when the REQUEST_CROP result arrives.
     */
    private var path = ""
    /**
     * Results for one onActivityResult call. It is cleared on entry, then images, raw videos and
     * compressed videos are all appended here and delivered together.
     */
    var list: ArrayList<PictureInfo> = arrayListOf()
    /**
     * Set in requestCamera and read back when the REQUEST_CAMERA result arrives.
     */
    private var file: File? = null //调用相机后产生的文件
    /**
     * A negative value means videos are returned uncompressed; otherwise it is passed to
     * VideoCompressor as the target resolution.
     */
    var mHd: Int = -1 //视频压缩分辨率
    /**
     * Videos waiting to be compressed. Whether it is empty decides if the image path or the end of
     * the video chain calls the listener.
     */
    val videoList = arrayListOf<String>()   //所有视频数据

    var imageCount = 0  //照片数量
    var videoIndex = 0  //当前压缩视频索引

    /**
     * Luban runs on the io scheduler with an ignoreBy threshold of 200, and results are appended
     * on the main thread. If no error occurs, the whole list arrives in a single emission.
     */
    @SuppressLint("CheckResult")
    private fun compressWithRx(photos: List<String>, activity: Activity) {
        Flowable.just(photos)
            .observeOn(Schedulers.io())
            .map(Function { Luban.with(activity).load(it).ignoreBy(200).get() })
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                imageCount = it.size
                it.forEach { file ->
                    list.add(PictureInfo("", file.path))
                }
                // When videos are queued, delivery is left to the last successful onFinish in
                // compressVideo.
                if (videoList.size == 0) {
                    listener?.invoke(list)
                }
            }, Consumer<Throwable> {
                // On failure only a toast is shown and the listener is not called.
                ToastCompat.show(activity, "图片压缩失败:${it.message}")
            })
    }

    /**
     *  文件选择
     *  fileFilter 文件后缀名
     */
    internal fun openFileSelector(activity: FragmentActivity, count: Int, fileFilter: Array<String>) {
        // On Android 11 and later the picker needs all-files access. Without it, the dialog only
        // opens the settings screen, so the caller must invoke the selector again after access is
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
            com.leon.lfilepickerlibrary.LFilePicker().withActivity(activity)
                .withRequestCode(FILE_RESULT_CODE)
                .withMaxNum(count)
                .withTitle("选择手机文件")
                .withFileFilter(fileFilter)
                .start()
        } else {
            AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("要使用文件浏览器，我们需要获取相应的权限，请前往手动设置。")
                .setPositiveButton("去设置") { _, _ ->
                    val intent = Intent()
                    intent.action = ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                    activity.startActivity(intent)
                }.setNegativeButton("取消", null).show()
        }
    }

    /**
     * 请求相机权限
     */
    @SuppressLint("CheckResult")
    internal fun requestCamera(
        onlyCamera: Boolean,
        activity: FragmentActivity,
        count: Int,
        imageType: Set<MimeType>
    ) {
        // Camera permission is requested in both modes. In gallery mode, a denial only turns off
        // Matisse's capture button instead of blocking the gallery.
        RxPermissions(activity)
            .request(*Permission.CAMERA)
            .subscribe {
                if (onlyCamera) {
                    if (it) {
                        val openCameraIntent = Intent("android.media.action.IMAGE_CAPTURE")
                        // Photos go to the app-specific Pictures/crm folder, the same subfolder
                        // given to Matisse's CaptureStrategy.
                        val pictureFile = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"crm")
                        if (!pictureFile.exists()) {
                            pictureFile.mkdirs()
                        }
                        // The file name is a millisecond timestamp. The file is kept in the field
                        // because the camera result intent is not read for the path.
                        file = File(pictureFile, "${System.currentTimeMillis()}.jpeg")
                        file?.let { file ->
                            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.provider", file)
                            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                            activity.startActivityForResult(openCameraIntent, REQUEST_CAMERA)
                        }
                    } else
                        ToastCompat.show(activity, "没有相机权限")
                } else
                    matisse(activity, count, it, imageType)
            }
    }

    /**
     * 初始化选择器
     */
    internal fun matisse(
        activity: Activity,
        count: Int,
        cameraEnable: Boolean,
        imageType: Set<MimeType>
    ) {
        // Results return under REQUEST_CODE_CHOOSE. The grid size converts 120 dp to pixels with
        // rounding, e.g. density 3 gives 360.5, which becomes 360.
        Matisse.from(activity).choose(imageType).capture(
            cameraEnable
        )
            .captureStrategy(CaptureStrategy(true, "${activity.packageName}.provider", "crm"))
            .countable(true).maxSelectable(count)
            //期望减小尺寸到原来的 85%
            .thumbnailScale(0.85f)
            .theme(R.style.Matisse_Zhihu)
            .restrictOrientation(1)
            .gridExpectedSize((120 * activity.resources.displayMetrics.density + 0.5f).toInt())
            .imageEngine(ImageGlideEngine())
            .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * 裁剪图片
     */
    private fun startUCrop(activity: AppCompatActivity, uri: Uri): String {
        val externalFilesDir = activity.getExternalFilesDir(
            Environment.DIRECTORY_PICTURES
        )
        val file = File(
            externalFilesDir, "${System.currentTimeMillis()}.jpg"
        )
        val path = file.absolutePath
        val destinationUri = Uri.fromFile(file)
        val uCrop = UCrop.of(uri, destinationUri)
        val options =
            UCrop.Options() //相关功能视情况而定，主要是通过withOptions的方式进行更多配置
            .apply {
                // FixedCrop locks the ratio to width:height and caps the output, e.g. 400×300
                // gives 4:3 and at most 400×300 px. FreeCrop sets no ratio here.
                if (type == FixedCrop) {
                    withAspectRatio(width.toFloat(), height.toFloat())
                    withMaxResultSize(width, height)
                }

                setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL)

                //顶部和底部工具栏颜色
                setToolbarColor(Color.WHITE)
                //状态栏颜色
                setStatusBarColor(Color.BLACK)
                setHideBottomControls(false)
                setFreeStyleCropEnabled(false)
                setCompressionFormat(Bitmap.CompressFormat.JPEG) //图像压缩格式
            }

        uCrop.withOptions(options)
        uCrop.start(activity)
        return path
    }

    /**
     * 直接返回图片数据
     */
    private fun withoutCompress(returnList: List<String>) {
        returnList.forEach {
            list.add(PictureInfo("", it))
            Log.d("FILE_RESULT_CODE", it)
        }
        if (list.isNotEmpty())
            listener?.invoke(list)
    }

    /**
     * 视频压缩
     */
    fun compressVideo(videoPath: String, activity: Activity, videoListener: OnVideoCompressListener? = null) {
        if (mHd < 0) {
            withoutCompress(videoList)
            return
        }
        if (null != videoListener)
            onVideoCompressListener = videoListener
        // onStart fires once for every video in the chain, not once per batch.
        onVideoCompressListener?.onStart()
        videocompressor.VideoCompressor.compress(
            videoPath, // 原视频的路径
            mHd,   // 压缩分辨率
            30,        // 视频的帧率
            object : videocompressor.VideoCompressor.Listener {
                override fun onStart() {
                }

                override fun onFinish(result: Boolean, outPathOrMsg: String?) {
                    if (result) {
                        list.add(PictureInfo("", outPathOrMsg))
                        videoIndex++
                        if (videoList.size > videoIndex)
                            compressVideo(videoList[videoIndex], activity)
                        else {
                            listener?.invoke(list)
                            onVideoCompressListener?.onFinished()
                        }
                    } else {
                        // A failure stops the chain and the listener is never called for this
                        // selection.
                        ToastCompat.show(activity, outPathOrMsg)
                        onVideoCompressListener?.onStoped()
                    }
                }

                override fun onProgress(progress: Float) {

                }
            }
        )


    }


    /**
     * Must be called from the host's activity-result handler. Note that resultCode comes before
     * requestCode here, unlike in Activity.onActivityResult.
     */
    fun onActivityResult(activity: AppCompatActivity, resultCode: Int, data: Intent?, requestCode: Int) {
        list.clear()
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CAMERA -> {   //相机拍照返回
                    // If no camera file was recorded, the result is ignored.
                    file?.let {
                        videoList.clear()
                        compressWithRx(listOf(it.path), activity)
                    }
                }
                REQUEST_CODE_CHOOSE -> {//图片选择器返回
                    val pathList = Matisse.obtainPathResult(data)
                    if (pathList.size <= 0)
                        return
                    // Cropping applies only when exactly one item is picked and a crop mode is
                    // set. Multi-selections skip cropping even in crop modes.
                    if (pathList.size == 1 && (type == FreeCrop || type == FixedCrop)) {   //单选且需要裁切
                        // Cropping uses the content Uri from Matisse rather than the file path.
                        val uri = Matisse.obtainResult(data)[0]
                        path = startUCrop(activity, uri)
                    } else {
                        val compressList = arrayListOf<String>()  //用于存放需要压缩的所有图片数据
                        videoList.clear()
                        pathList.forEach {    //区分选择的是图片还是视频,并分别存入到对应的集合
                            // The extension is the text after the last dot, e.g. "dir/clip.mp4"
                            // gives "mp4". Paths in neither Futils set are dropped.
                            val ext = it.split(".")
                            val tail = ext[ext.size - 1]

                            when {
                                Futils.VideoTypes.contains(tail) -> videoList.add(it)
                                Futils.ImageTypes.contains(tail) -> compressList.add(it)
                            }
                        }
                        // Clearing videoList here lets compressWithRx call the listener itself.
                        if (mHd < 0) {   //不压缩视频时与图片一并返回
                            videoList.forEach { list.add(PictureInfo("", it)) }
                            videoList.clear()
                        }
                        compressWithRx(compressList, activity)
                        if (videoList.isNotEmpty()) {
                            // Resets the chain index before starting with the first video.
                            videoIndex = 0
                            compressVideo(videoList[0], activity)
                        }

                    }
                }
                FILE_RESULT_CODE -> {  //文件选择器返回
                    data?.getStringArrayListExtra(com.leon.lfilepickerlibrary.utils.Constant.RESULT_INFO)?.let { withoutCompress(it) }
                }
                UCrop.REQUEST_CROP -> {
                    // FreeCrop output is compressed by Luban. FixedCrop output is returned
                    // directly, since its size is already capped by withMaxResultSize.
                    if (type == FreeCrop) {
                        videoList.clear()
                        compressWithRx(listOf(path), activity)
                    } else {
                        list.add(PictureInfo("", path))
                        listener?.invoke(list)
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR && requestCode == UCrop.REQUEST_CROP) {
            // Without an intent, no error can be read, so the error is ignored silently.
            data ?: return
            val error: Throwable? = UCrop.getError(data)
            ToastCompat.show(activity, "裁剪失败:${error?.message}")
        }
    }

    @SuppressLint("CheckResult")
    fun openSelector(
        activity: FragmentActivity,
        fileFilter: Array<String>? = null,  //文件过滤
        onlyCamera: Boolean = false,  //是否仅使用相机,只对图片选择有效
        count: Int,  //选择数量
        width: Int,  //目标宽度
        height: Int, //目标高度
        imageType: Set<MimeType> = MimeType.ofImage(), //支持选择的图片类型
        hd: Int = -1,  //是否压缩为高清,
        videoListener: OnVideoCompressListener? = null,  //视频进度监听
        selectorListener: ((ArrayList<PictureInfo>) -> Unit)?  //选择完毕的回调

    ) {
        listener = selectorListener
        onVideoCompressListener = videoListener
        mHd = hd
        this.width = width
        this.height = height
        // Examples: 0×0 gives FreeCrop, 400×300 gives FixedCrop, and -1×-1 or 0×300 gives NoCrop.
        type = if (width == 0 && height == 0) FreeCrop else if (width > 0 && height > 0) FixedCrop else NoCrop
        RxPermissions(activity).request(*Permission.STORAGE)
            .subscribe {
                if (it) {
                    // A non-null fileFilter takes precedence, and then onlyCamera and imageType
                    // are ignored.
                    if (null != fileFilter) {
                        openFileSelector(activity, count, fileFilter)
                    } else
                        requestCamera(onlyCamera, activity, count, imageType)
                } else
                    ToastCompat.show(activity, "没有读取手机存储的权限")
            }
    }

    /**
     * Video progress callbacks: onStart before each video, onFinished after the last one, and
     * onStoped when compression fails.
     */
    interface OnVideoCompressListener {
        fun onStart()
        fun onFinished()
        fun onStoped()
    }


}
