/*
 * Runs the settings screen: it shows cache size, app version and update status, and sends taps on
 * each row through onClick to clearing the cache, calling the service number, feedback, about, the
 * app's detail settings, logout or a manual update check. The update check runs once silently from
 * onCreate, and again with a loading dialog and a toast when its row is tapped; onDestroy
 * unregisters from APPUpdateManager. setView restores the floating-help switch and the
 * image-loading switch from preferences. The first is saved on each change while overlay
 * permission is held; the second is saved only in finish.
 */
package com.lorrinix.matrix

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.lorrinix.matrix.floatwindow.HelpFloatWindow
import com.dorlalin.appupdatemodular.APPUpdateManager
import com.yhao.floatwindow.FloatWindow
import com.yhao.floatwindow.PermissionUtil
import hence.matrix.library.base.AppConfig
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.DataCleanManager
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.PreferencesUtils
import hence.matrix.library.utils.setLeftImage
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.ui.activity.AboutUsActivity
import hence.matrix.manual.ui.activity.FeedBackActivity
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 界面：设置
 */

class SettingActivity : BaseActivityLight(), View.OnClickListener {


    // Created in setView and shared by the logout and permission dialogs, so each use sets title,
    // message and positive button again; the permission dialog passes a null title to drop the
    // logout title.
    private lateinit var dialogBuilder: AlertDialog.Builder


    // clickCheckUpdate is true for a tap on the check-update row and false for the silent check in
    // onCreate. It decides whether a loading dialog and a toast are shown, or whether a missing
    // update is only written into tv_newversion.
    private fun checkUpdate(clickCheckUpdate: Boolean) {
        APPUpdateManager.registeUpdate(
            this,
            clickCheckUpdate,
            object : APPUpdateManager.UpdateListener {
                override fun showLoadingDialog() {
                    if (clickCheckUpdate) getLoadingDialog().show()
                }

                override fun loaddingDialogDissmiss() {
                    if (clickCheckUpdate) loadingDialog.dismiss()
                }

                override fun onHasUpdateAndShowDialog(versionName: String) {

                    // A found update marks the row with a red dot and the new version name in both
                    // modes.
                    tv_newversion.setLeftImage(R.drawable.shape_circle_red)
                    tv_newversion.text = "新版本：V$versionName"
                }

                override fun onUpdateCancle() {}
                override fun onNoUpdate() {
                    if (clickCheckUpdate) {
                        ToastCompat.show("没有新版本")
                    } else {
                        tv_newversion.text = "没有新版本"
                    }
                }

                override fun onCheckUpdateFailed() {


                }

                override fun onUpdateDialogDismiss() {
                }

                override fun onForceClose() {
                }

            })
    }

    /**
     * 删除缓存
     */
    private fun clearCache() {
        // The size is read again from cacheDir after cleaning, so the row shows what remains; if
        // measuring throws, the old text stays.
        DataCleanManager.cleanInternalCache(this@SettingActivity)
        try {
            tv_cache.text = DataCleanManager.getCacheSize(cacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 退出登录弹框
     */
    private fun showLogoutDialog() {


        dialogBuilder.setTitle("退出登录").setMessage("您确认注销吗？")
            .setPositiveButton("确认") { _, _ ->
                BaseApplication.getInstance().logoutAndNotify(this@SettingActivity)
            }.show()


    }

    /**
     * 初始化
     */
    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("基本设置")

        val localData = LocalData.getInstance()
        val userInfo = localData.userInfo
        // A null token counts as logged out, so the logout button is hidden and its click branch
        // can't be reached.
        if (userInfo.token == null) {
            btn_logout.visibility = View.GONE
        }

        try {
            tv_cache.text = DataCleanManager.getCacheSize(cacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        tv_version.text = "V${CommonUtils.getAppVersionName(this)}"
        // the developers' test page, behind a long press on the version
        tv_version.setOnLongClickListener { startActivity(Intent(this, TestActivity::class.java)); true }

        dialogBuilder = AlertDialog.Builder(this)

        // Every row shares this activity as its listener; onClick tells the rows apart by view id.
        tv_set_aboutus.setOnClickListener(this)
        tv_set_pushset.setOnClickListener(this)
        tv_set_feedback.setOnClickListener(this)
        tv_set_clear.setOnClickListener(this)
        tv_set_contackus.setOnClickListener(this)
        btn_logout.setOnClickListener(this)
        tv_set_checkupdate.setOnClickListener(this)

        // The stored choice defaults to true, so the switch starts on whenever PermissionUtil.hasPermission(this) holds and
        // nothing has been saved yet.
        val isOpenFloat = PreferencesUtils.getBooleanPreferences(AppConfig.packageName, "help", true)
        switch_float.isChecked = PermissionUtil.hasPermission(this) && isOpenFloat
        switch_dl.isChecked = PreferencesUtils.getBooleanPreferences("setting", "autoLoadImage", true)
        // This listener also fires when isChecked is set in code, both for the reset below and for
        // the set in onActivityResult.
        switch_float.setOnCheckedChangeListener { _, checked ->
            FloatWindow.enabled = checked
            //显示或隐藏悬浮窗
            FloatWindow.get("help")?.apply {
                // The global enabled flag and the help window follow the switch before the
                // permission check runs.
                if (checked) show() else hide()
            }
            // The choice is saved only while PermissionUtil.hasPermission(this) holds; otherwise turning the switch on is
            // undone and the overlay settings screen is offered.
            if (!PermissionUtil.hasPermission(this)) {
                if (checked) {

                    // Resetting the switch re-enters this listener with checked false, which hides
                    // the window and, still without permission, does nothing more.
                    switch_float.isChecked = false
                    // Request code 100 is the one onActivityResult matches when the user returns
                    // from the overlay settings.
                    dialogBuilder.setTitle(null).setMessage("没有悬浮窗权限").setPositiveButton("前往设置") { _, _ ->
                        startActivityForResult(
                            Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:$packageName")),
                            100)

                    }.show()
                }
            } else {
                PreferencesUtils.setBooleanPreferences(AppConfig.packageName, "help", checked)
            }
        }


    }

    // The image-loading switch is stored only here, after super.finish, so a change counts only
    // when the activity finishes through finish.
    override fun finish() {
        super.finish()
        PreferencesUtils.setBooleanPreferences("setting", "autoLoadImage", switch_dl.isChecked)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored; PermissionUtil.hasPermission(this) is checked again instead, because the user may
        // return from settings by pressing back.
        if (requestCode == 100 && PermissionUtil.hasPermission(this)) {
            HelpFloatWindow.show(this@SettingActivity)
            // This fires the switch listener, which with PermissionUtil.hasPermission(this) true saves "help" as true.
            switch_float.isChecked = true
        }
    }

    override fun onClick(view: View) {
        // When antiShake.check returns true for this view id, the tap is ignored.
        if (antiShake.check(view.id)) return
        when (view.id) {
            R.id.tv_set_pushset -> {
                CommonUtils.getAppDetailSettingIntent(applicationContext)
            }
            R.id.tv_set_feedback -> {
                LocalData.gotoActivityAndCheckLogin(this, FeedBackActivity::class.java, true)
            }
            R.id.tv_set_clear -> {
                clearCache()
            }
            R.id.tv_set_contackus -> {
                // The number dialed comes from the service_tel string resource.
                CommonUtils.call(this, getString(R.string.service_tel))
            }
            R.id.btn_logout -> {
                showLogoutDialog()

            }
            R.id.tv_set_checkupdate -> {

                checkUpdate(true)
            }
            R.id.tv_set_aboutus -> {
                startActivity(Intent(this, AboutUsActivity::class.java))
            }
            else -> {
            }
        }
    }

    // setView runs first so the views, dialogBuilder and listeners exist before the silent update
    // check can report into tv_newversion.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setView()
        checkUpdate(false)
    }

    override fun onDestroy() {
        // The update registration made by checkUpdate is released before the activity is torn
        // down.
        APPUpdateManager.unRegist()
        super.onDestroy()
    }
}
