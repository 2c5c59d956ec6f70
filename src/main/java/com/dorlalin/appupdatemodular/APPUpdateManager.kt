/*
 * Runs two network lookups through the service from UpdateRetrofitUtil: an app-update check and a
 * splash-image lookup, each answered as a raw JSON string. Each request runs on the IO scheduler
 * and reports on the main thread. The body is parsed by hand into an UpdateResult holding an
 * UpdateInfo or a StartAdInfo, and the outcome goes to a listener supplied by the caller. The
 * Disposable of each subscription is stored in a shared field of this singleton so unRegist can
 * cancel both. debugMode is read when each request builds its service, so setDebugMode affects
 * only requests started after it.
 */
package com.dorlalin.appupdatemodular

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

object APPUpdateManager {
    /**
     * These hold only the latest subscription of each kind; a second registeUpdate or
     * registAdImage call overwrites the field, so unRegist disposes only the most recent request.
     */
    var disposableStartImage: Disposable? = null
    var disposableUpdate: Disposable? = null
    var debugMode = false
        private set

    fun setDebugMode(debugMode: Boolean) {
        this.debugMode = debugMode
    }


    /**
     * 注册app更新信息
     */
    @SuppressLint("CheckResult")
    fun registeUpdate(
        activity: AppCompatActivity,
        showUpdateDialog: Boolean,
        listener: UpdateListener
    ) {
        // versionCode is sent with the request and is also captured by the callback below for the
        // comparison with the server build.
        val versionCode = UpdateUtils.getAppVersionCode(activity)
        val versionName = UpdateUtils.getAppVersionName(activity)
        // doOnSubscribe calls showLoadingDialog as soon as subscribe runs, before the response
        // arrives; onError or onComplete closes it again.
        UpdateRetrofitUtil.createApiService(debugMode).getUpdateInfo1(
                activity.packageName,
                2,
                versionName,
                versionCode
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.showLoadingDialog() }
            .subscribe(object :
                Observer<String> {

                // onComplete is not delivered after onError, so the loading dialog must be closed
                // here as well as in onComplete.
                override fun onError(e: Throwable) {
                    listener.loaddingDialogDissmiss()
                    listener.onCheckUpdateFailed()
                }

                override fun onComplete() {
                    listener.loaddingDialogDissmiss()
                }

                override fun onSubscribe(d: Disposable) {
                    disposableUpdate = d
                }

                @SuppressLint("SetTextI18n")
                override fun onNext(response: String) {
                    // Parsing takes two steps: the outer object gives success and message, and the
                    // data field is read as a string and parsed again. If data is null,
                    // updateResult.data stays null and a successful response then produces no
                    // listener call at all.
                    val updateResult = UpdateResult<UpdateInfo>()
                    try {
                    val jsonObject = JSONObject(response)
                    updateResult.isSuccess = jsonObject.hasGetBoolean("success")
                    updateResult.message = jsonObject.hasGetString("message")
                    val data = jsonObject.hasGetString("data")
                    data?.let {
                        val jsonObject = JSONObject(data)
                        val updateInfo = UpdateInfo(

                            jsonObject.hasGetString("addTime"),
                            jsonObject.hasGetString("startImgUrl"),

                            jsonObject.hasGetInt("build"),
                            jsonObject.hasGetString("bundle"),

                            jsonObject.hasGetInt("fileSize"),
                            jsonObject.hasGetString("fileURL"),

                            jsonObject.hasGetString("icon"),
                            jsonObject.hasGetInt("id"),

                            jsonObject.hasGetInt("installState"),
                            jsonObject.hasGetString("mergeAddTime"),

                            jsonObject.hasGetInt("mergeBuild"),
                            jsonObject.hasGetInt("mergeID"),

                            jsonObject.hasGetInt("mergeSize"),
                            jsonObject.hasGetInt("mergeType"),

                            jsonObject.hasGetString("name"),
                            jsonObject.hasGetInt("state"),

                            jsonObject.hasGetString("stateInfo"),
                            jsonObject.hasGetInt("type"),

                            jsonObject.hasGetString("typeInfo"),
                            jsonObject.hasGetString("updateRemark"),
                            jsonObject.hasGetString("version") ?: ""
                        )
                        updateResult.data = updateInfo
                    }
                    } catch (e: JSONException) {
                        // A body that is not valid JSON is reported as a failure and skips the
                        // version check.
                        listener.onCheckUpdateFailed()
                        return
                    }
                    if (updateResult.isSuccess) {
                        updateResult.data?.let {
                            val serverVercionCode = it.build

                            // An update is offered only when the installed code is not negative
                            // and the server build is strictly greater. Installed 12 with build 13
                            // offers the update, build 12 or 11 gives onNoUpdate, and an installed
                            // code of -1 always gives onNoUpdate.
                            if (versionCode > -1 && serverVercionCode > versionCode) {
                                // This is called even when showUpdateDialog is false; then no
                                // dialog appears and the caller gets only the new version name.
                                listener.onHasUpdateAndShowDialog(it.version)
                                if (showUpdateDialog) {
                                    UpdateDialogFragment.getInstance(it)
                                        .setDismissCallback(object :
                                            UpdateDialogFragment.DismissCallback {
                                            override fun forceClose() {
                                                listener.onForceClose()
                                            }

                                            override fun onCancle() {
                                                listener.onUpdateCancle()
                                            }

                                            override fun onDismiss() {
                                                listener.onUpdateDialogDismiss()
                                            }
                                        })
                                        .show(activity.supportFragmentManager, "update")
                                }
                            } else {
                                listener.onNoUpdate()
                            }
                        }

                    } else {
                        // A success flag of false is reported the same way as a network failure.
                        listener.onCheckUpdateFailed()
                    }
                }
            })


    }

    /**
     * 注册开屏广告页
     */
    @SuppressLint("CheckResult")
    fun registAdImage(context: Context, listener: GetAdImageListener) {

        // The first two entries of getScreenSize are sent with the request. There are no loading
        // callbacks here, and errors are ignored, so the listener hears nothing when the request
        // fails.
        UpdateRetrofitUtil.createApiService(debugMode)
            .getStartImage1(UpdateUtils.getScreenSize(context)[0], UpdateUtils.getScreenSize(context)[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                Observer<String> {


                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    disposableStartImage = d
                }

                override fun onNext(response: String) {

                    // The response is parsed in the same two steps as the update check. Each time
                    // string goes through format.parse1 only when present; otherwise that field
                    // stays null.
                    val updateResult = UpdateResult<StartAdInfo>()
                    try {
                    val jsonObject = JSONObject(response)
                    updateResult.isSuccess = jsonObject.hasGetBoolean("success")
                    updateResult.message = jsonObject.hasGetString("message")
                    val data = jsonObject.hasGetString("data")
                    data?.let {
                        val jsonObject = JSONObject(data)
                        val viewStartTime = jsonObject.hasGetString("viewStartTime")
                        val startInfo = StartAdInfo(
                            jsonObject.hasGetInt("id"),
                            jsonObject.hasGetString("preloadTime")?.let {
                                format.parse1(it)
                            },
                            jsonObject.hasGetString("url"),
                            jsonObject.hasGetString("viewEndTime")?.let { format.parse1(it) },
                            viewStartTime?.let { format.parse1(it) }
                        )
                        updateResult.data = startInfo
                    }
                    } catch (e: JSONException) {
                        return
                    }
                    if (updateResult.isSuccess) {
                        try {
                            // show is true when the current time lies inside the window, inclusive
                            // at both ends: for 09:00 to 18:00, both 12:00 and 18:00 give true and
                            // 19:00 gives false. If either bound is null, Date.compareTo throws
                            // and the catch discards the result, so onGet is not called.
                            val showImage = Date().compareTo(updateResult.data?.viewStartTime) >= 0
                                    && Date().compareTo(updateResult.data?.viewEndTime) <= 0
                            // When url is not null, onGet is called whatever show is, so the
                            // caller also learns of an image whose time window is not current.
                            updateResult.data?.url?.let {
                                listener.onGet(it, showImage)
                            }
                        } catch (e: Exception) {
                        }

                    }
                }
            })
    }

    /**
     * 取消订阅
     */
    fun unRegist() {
        // The fields are not cleared after dispose, so calling this again only disposes the same
        // objects again.
        disposableUpdate?.run {
            dispose()
        }
        disposableStartImage?.run {
            dispose()
        }
    }

    /**
     * 能获取到开屏图信息
     */
    public interface GetAdImageListener {
        /**
         * 获取到图片地址
         * @param url
         * @param show 如果url在可用时间范围内
         */
        fun onGet(url: String, show: Boolean)
    }

    /**
     * 版本更新接口监听
     */
    public interface UpdateListener {

        /**
         * 有更新并有更新对话框被弹出时回调
         * @param versionName 新版本的版本名
         */
        fun onHasUpdateAndShowDialog(versionName: String)

        /**
         * 版本已是最新版本时回调
         */
        fun onNoUpdate()

        /**
         * 强制关闭应用 一半版本更新不会回调此方法
         */
        fun onForceClose()

        /**
         * 请求更新信息失败 常见原因为网络异常
         */
        fun onCheckUpdateFailed()

        /**
         * 版本更新对话框消失时执行此回调
         */
        fun onUpdateDialogDismiss()

        /**
         * 在新版本存在 用户选择了跳过或稍后更新时回调
         */
        fun onUpdateCancle()

        /**
         * 显示正在加载对话框 发起更新请求之前 用户需在此方法中自己显示对话框
         */
        fun showLoadingDialog()

        /**
         * 关闭正在加载对话框 请求更新已完成 用户需在此方法中自己关闭对话框
         */
        fun loaddingDialogDissmiss()
    }


}
