package app.util2

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.d_2
import com.blankj.utilcode.util.h_2
import com.blankj.utilcode.util.k_2
import com.blankj.utilcode.util.s_2
import com.google.gson.Gson
import com.ralbetra.floattime.App
import com.ralbetra.floattime.data.CheckUpdateBean
import com.ralbetra.floattime.dialog.UpdateDialog
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.GetRequest
import g2.b_2
import sync.SyncComponent
import java.io.File

object UpdateChecker {
    lateinit var checkUpdateBean: CheckUpdateBean
    var onUpdateChecked: ((s: b_2) -> Unit)? = null
    var onFinished: (() -> Unit)? = null
    val filesPath: String = App.getInstance().filesDir.absolutePath
    var downloading = false
    fun checkUpdate(silent: Boolean) {
        if (downloading) {
            UpdateDialog(checkUpdateBean).show()
        } else {
            GetRequest<String>("https://appupdate.example/p/appupdate/d/AppUpdate/git/raw/master/config/updateInfo.json?download=false")
                .execute(UpdateCallback(silent))
        }
    }

    fun setUpdateNotify(s: String) {
        writeSetting("update_notify", s)
    }

    private class UpdateCallback(private val silent: Boolean) : StringCallback() {
        override fun onSuccess(response: Response<String>?) {
            Log.d("UpdateUtil", "onSuccess: ${response?.body()}")
            if (response == null) {
                onFinished?.invoke()
                return
            }
            checkUpdateBean = Gson().fromJson(response.body(), CheckUpdateBean::class.java)
            val versionCode = d_2.a()

            if (checkUpdateBean.versionCode > versionCode) {
                SyncComponent.syncRunning = true
            }
            if (silent) {
                val lastUpdateNotify = UpdateChecker.readSetting("last_update_notify", 0L)
                val shouldUpdate =
                    when (UpdateChecker.readSetting("update_notify", "notify_undefined")) {
                        "notify_next_week" ->
                            k_2.a(lastUpdateNotify, 86400000) >= 7
                        "notify_next_month" ->
                            k_2.a(lastUpdateNotify, 86400000) >= 30
                        "notify_tomorrow" ->
                            k_2.a(lastUpdateNotify, 3600 * 1000) >= 24
                        "notify_never" -> false
                        else -> true
                    }
                if (!shouldUpdate) {
                    return
                }
            }
            val path = filesPath + "/floatTime.apk"
            // Version info of an apk that was already downloaded, if any
            var apkInfo: d_2.a_2? = null
            if (h_2.a(path) && !s_2.d(path)) {
                val packageManager: PackageManager? = Utils.getApp().packageManager
                val packageArchiveInfo = packageManager?.getPackageArchiveInfo(path, 0)
                if (packageManager != null && packageArchiveInfo != null) {
                    val applicationInfo = packageArchiveInfo.applicationInfo
                    applicationInfo.sourceDir = path
                    applicationInfo.publicSourceDir = path
                    apkInfo = d_2.a_2(
                        packageArchiveInfo.packageName,
                        applicationInfo.loadLabel(packageManager).toString(),
                        applicationInfo.loadIcon(packageManager),
                        applicationInfo.sourceDir,
                        packageArchiveInfo.versionName,
                        packageArchiveInfo.versionCode,
                        (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    )
                }
            }
            if (apkInfo != null &&
                            checkUpdateBean.versionCode == apkInfo.f &&
                            apkInfo.f > d_2.a()) {
                d_2.b(
                    if (s_2.d(path)) null else File(
                        path
                    )
                )
            } else {
                if (checkUpdateBean.versionCode > versionCode) {
                    UpdateDialog(checkUpdateBean, silent).show()
                } else {
                    if (!silent) {
                        showToast("已经是最新版本")
                    }
                    SyncComponent.syncRunning=false
                    onFinished?.invoke()
                }
            }
        }

        override fun onError(response: Response<String>?) {
            super.onError(response)
            onFinished?.invoke()
        }
    }

}
