/*
 * Checks a configurable URL for a newer app version and decides what to do with it. If a download
 * is running, checkUpdate reopens the dialog. Otherwise the JSON is fetched, parsed into
 * checkUpdateBean, compared with the installed version code, and either an already downloaded
 * matching apk is installed, an UpdateDialog is shown, or the check ends. Silent checks are
 * further filtered by the user's "update_notify" choice. DownloadCallback toggles the downloading
 * flag that checkUpdate reads.
 */
package app.util2

import android.util.Log
import app.downloadtask.FileTask
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.ralbetra.floattime.App
import com.ralbetra.floattime.data.CheckUpdateBean
import com.ralbetra.floattime.dialog.UpdateDialog
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.GetRequest
import settings.SyncConfig
import java.io.File

object UpdateChecker {
    @JvmField
    val instance = this
    /**
     * Set only by a successful response. Reading it before one, as checkUpdate does when
     * downloading is true, throws.
     */
    lateinit var checkUpdateBean: CheckUpdateBean
    @JvmField
    var onDownloadStarted: ((task: FileTask) -> Unit)? = null
    var onFinished: (() -> Unit)? = null
    /**
     * Evaluated once, when the object is first used.
     */
    val filesPath: String = App.instance.filesDir.absolutePath
    @JvmField
    var downloading = false
    fun checkUpdate(silent: Boolean) {
        if (downloading) {
            UpdateDialog(checkUpdateBean).show()
        } else {
            // The update server is a setting, so runs and tests can point it at this machine.
            GetRequest<String>(readSetting("update_url", "https://appupdate.example/p/appupdate/d/AppUpdate/git/raw/master/config/updateInfo.json?download=false"))
                .execute(UpdateCallback(silent))
        }
    }

    /**
     * The values written here are the ones matched when a silent check decides whether to prompt.
     */
    fun setUpdateNotify(s: String) {
        writeSetting("update_notify", s)
    }

    private class UpdateCallback(private val silent: Boolean) : StringCallback() {
        override fun onSuccess(response: Response<String>?) {
            Log.d("UpdateUtil", "onSuccess: ${response?.body()}")
            // A null response ends the check through onFinished without parsing.
            if (response == null) {
                onFinished?.invoke()
                return
            }
            checkUpdateBean = Gson().fromJson(response.body(), CheckUpdateBean::class.java)
            val versionCode = AppUtils.getAppVersionCode()

            // The flag is only raised here. It is cleared below, only when the server version is
            // not newer.
            if (checkUpdateBean.versionCode > versionCode) {
                SyncConfig.hasNewVersion = true
            }
            // Silent checks prompt only when enough time has passed since "last_update_notify" for
            // the chosen option. For example, "notify_next_week" with 8 days elapsed gives 8 >= 7,
            // so the check continues. "notify_never" stops it, and any unknown value lets it
            // through.
            if (silent) {
                val lastUpdateNotify = UpdateChecker.readSetting("last_update_notify", 0L)
                val shouldUpdate =
                    when (UpdateChecker.readSetting("update_notify", "notify_undefined")) {
                        "notify_next_week" ->
                            TimeUtils.getTimeSpan(System.currentTimeMillis(), lastUpdateNotify, TimeConstants.DAY) >= 7
                        "notify_next_month" ->
                            TimeUtils.getTimeSpan(System.currentTimeMillis(), lastUpdateNotify, TimeConstants.DAY) >= 30
                        "notify_tomorrow" ->
                            TimeUtils.getTimeSpan(System.currentTimeMillis(), lastUpdateNotify, TimeConstants.HOUR) >= 24
                        "notify_never" -> false
                        else -> true
                    }
                // This early return skips onFinished.
                if (!shouldUpdate) {
                    return
                }
            }
            // This is where a previous download of the apk is expected.
            val path = filesPath + "/floatTime.apk"
            // Version info of an apk that was already downloaded, if any
            var apkInfo: AppUtils.AppInfo? = null
            if (FileUtils.isFileExists(path) && !StringUtils.isSpace(path)) {
                apkInfo = AppUtils.getApkInfo(path)
            }
            // A stored apk whose version matches the server's and is newer than the installed app
            // is installed at once, skipping the dialog.
            if (apkInfo != null &&
                            checkUpdateBean.versionCode == apkInfo.versionCode &&
                            apkInfo.versionCode > AppUtils.getAppVersionCode()) {
                AppUtils.installApp(
                    if (StringUtils.isSpace(path)) null else File(
                        path
                    )
                )
            } else {
                // When the dialog is shown, onFinished is not invoked in this method.
                if (checkUpdateBean.versionCode > versionCode) {
                    UpdateDialog(checkUpdateBean, silent).show()
                } else {
                    // Only a check the user started reports that the app is current.
                    if (!silent) {
                        showToast("已经是最新版本")
                    }
                    SyncConfig.hasNewVersion=false
                    onFinished?.invoke()
                }
            }
        }

        /**
         * Network or parse errors end the check through onFinished, so callers waiting on it still
         * finish.
         */
        override fun onError(response: Response<String>?) {
            super.onError(response)
            onFinished?.invoke()
        }
    }

}
