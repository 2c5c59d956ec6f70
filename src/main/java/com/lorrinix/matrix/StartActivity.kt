/*
 * Runs the splash screen: it loads an optional ad image, shows a skip button that counts down, and
 * opens MainActivity and finishes when the countdown completes or the button is tapped. An update
 * check runs alongside. Showing an update dialog stops the countdown, cancelling restarts it from
 * the seconds left, dismissing the dialog defers the restart to onRestart, and a forced update
 * exits the app. countdownDisposable holds the running countdown so the skip button, the update
 * dialog and onDestroy can stop it.
 */
package com.lorrinix.matrix

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.dorlalin.appupdatemodular.APPUpdateManager
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_start.*
import java.util.concurrent.TimeUnit

/**
 * 欢迎页
 */
class StartActivity : BaseActivityLight() {
    init {
        darkIcons = true
    }

    /**
     * Seconds still to count; onNext lowers it on each tick, so a restarted countdown resumes from
     * the seconds left rather than from 4.
     */
    private var countdownSeconds: Long = 4
    private var countdownDisposable: Disposable? = null
    /**
     * Set when the update dialog is dismissed; onRestart consumes it to restart the countdown
     * once.
     */
    private var pendingCountdown: Boolean = false


    /**
     * 更新回调
     */
    private fun checkAppUpdate() {
        APPUpdateManager.registeUpdate(this, true, object : APPUpdateManager.UpdateListener {
            override fun showLoadingDialog() {

            }

            override fun loaddingDialogDissmiss() {
            }

            override fun onHasUpdateAndShowDialog(appBean: String) {
                // Disposing stops the ticks, so onComplete never fires and MainActivity isn't
                // opened while the update dialog is up.
                countdownDisposable?.dispose()
            }

            override fun onUpdateCancle() {
                startCountdown()
            }

            override fun onCheckUpdateFailed() {

            }

            override fun onUpdateDialogDismiss() {
                pendingCountdown = true
            }

            override fun onNoUpdate() {


            }

            /**
             * 强制升级：退出app
             */
            override fun onForceClose() {
                BaseApplication.getInstance().exitApp()
            }

        })
    }

    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun loadAdImage() {
        APPUpdateManager.registAdImage(this, object : APPUpdateManager.GetAdImageListener {
            override fun onGet(url: String, show: Boolean) {
                // The image is loaded even when show is false; only visibility decides whether it
                // appears.
                iv_start.visibility = if (show) View.VISIBLE else View.GONE
                iv_start.run {
                    Glide.with(this@StartActivity).load(url).
                            transition(DrawableTransitionOptions.withCrossFade()).into(this@StartActivity.iv_start)
                }

            }
        })
    }

    private fun startCountdown() {
        runCountdown(countdownSeconds)
    }

    @SuppressLint("SetTextI18n")
    private fun runCountdown(second: Long) {
        // intervalRange(1, second, 0, 1 s) emits 1 through second, the first at once and then one
        // a second, and completes after the last. With second = 4 the button shows 4s, then 3s at
        // once, 2s, 1s and 0s, and MainActivity opens right after 0s, about three seconds in.
        Observable.intervalRange(1, second, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    @SuppressLint("SetTextI18n")
                    override fun onSubscribe(d: Disposable) {
                        btn_start.visibility = View.VISIBLE
                        btn_start.text = "跳过 " + second + "s"
                        // The handle is stored at subscribe time, so a dispose can stop this run
                        // before its first tick.
                        countdownDisposable = d
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onNext(t: Any) {
                        val time = t as Long
                        Log.e("Observable", time.toString())
                        btn_start.text = "跳过 " + (second - time) + "s"
                        // This reaches 0 on the last tick.
                        countdownSeconds = second - time
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {
                        // Reached only if the run was not disposed; goToMain also finishes the
                        // splash.
                        goToMain()
                    }
                })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        //返回时退出app
        BaseApplication.getInstance().exitApp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * 1.被带到前台时直接关闭欢迎页
         */
        val intent = intent
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the splash finishes before
        // setContentView, so none of the later steps run.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }

        setContentView(R.layout.activity_start)

        /**
         * 2.更新库设置
         */

        APPUpdateManager.setDebugMode(false)

        loadAdImage()

        /**
         * 3.欢迎页倒计时跳过
         */
        runCountdown(countdownSeconds)


        /**
         * 4.检测更新
         */
        checkAppUpdate()

        /**
         * 5.跳过
         */

        btn_start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (antiShake.check()) return
                // Disposing first keeps onComplete from calling goToMain a second time.
                countdownDisposable?.dispose()
                goToMain()
            }
        })
    }

    override fun onRestart() {
        super.onRestart()

        /**
         * 更新弹框消失后恢复倒计时
         */
        if (pendingCountdown) {
            // startCountdown resumes from the stored countdownSeconds, and clearing the flag keeps
            // later restarts from starting another run.
            startCountdown()
            pendingCountdown = false
        }

    }

    override fun onDestroy() {
        APPUpdateManager.unRegist()
        super.onDestroy()
        // Disposing here stops any countdown still running, so onComplete can't open MainActivity
        // after this activity is gone.
        countdownDisposable?.dispose()
    }
}
