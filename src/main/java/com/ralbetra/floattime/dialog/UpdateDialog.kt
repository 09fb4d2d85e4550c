/*
 * Shows an update prompt built from a CheckUpdateBean and mirrors an APK download's progress in
 * it. bindViews fills in the text and both buttons, then hands clicks to ClickDispatcher (left,
 * with the stored notify setting) and UpdateClickListener (right). While the dialog is started,
 * onStart attaches progressListener to a running "downloadApk" task and installs a callback so
 * UpdateChecker can hand over a download that starts later; onStop undoes both. The listener
 * switches the dialog into a progress state by relabelling both buttons and filling the bar.
 */
package com.ralbetra.floattime.dialog

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.ralbetra.floattime.R
import com.ralbetra.floattime.data.CheckUpdateBean
import com.lzy.okgo.model.Progress
import com.lzy.okserver.download.DownloadListener
import fragments.BaseDialogFragment
import java.io.File
import settings.ClickDispatcher
import app.ui.UpdateClickListener
import app.downloader.TaskRegistry
import app.downloadtask.FileTask
import app.util2.UpdateChecker
import app.util2.readSetting

class UpdateDialog(
    @JvmField val updateBean: CheckUpdateBean,
    @JvmField val showNotifyOption: Boolean = false
) : BaseDialogFragment() {
    override fun bindViews(view: View?) {
        // Tapping outside does not close the prompt; cancelling through the back key is not
        // changed here.
        dialog?.setCanceledOnTouchOutside(false)
        requireView().findViewById<TextView>(R.id.tv_content).text = updateBean.des
        ClickUtils.applyPressedViewScale(requireView().findViewById<View>(R.id.tv_btn_left),-0.1f)
        ClickUtils.applyPressedViewScale(requireView().findViewById<View>(R.id.tv_btn_right),-0.1f)
        // A forced update hides the left button so only the update action remains; the else branch
        // restores it explicitly rather than relying on the layout default.
        if (updateBean.force) {
            requireView().findViewById<TextView>(R.id.tv_btn_left).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_btn_left).visibility = View.VISIBLE
        }

        // Read regardless of showNotifyOption, because ClickDispatcher receives it either way;
        // when nothing is stored the value is "notify_undefined".
        val notify = UpdateChecker.readSetting("update_notify", "notify_undefined")
        if (showNotifyOption) {
            // Each of the five known values gets its own label; any other stored value, or
            // showNotifyOption being false, leaves the layout's text in place.
            when (notify) {
                "notify_undefined" -> {
                    requireView().findViewById<TextView>(R.id.tv_btn_left).text = "下次再说"
                }
                "notify_tomorrow" -> {
                    requireView().findViewById<TextView>(R.id.tv_btn_left).text = "下周再说"
                }
                "notify_next_week" -> {
                    requireView().findViewById<TextView>(R.id.tv_btn_left).text = "下月再说"
                }
                "notify_next" -> {
                    requireView().findViewById<TextView>(R.id.tv_btn_left).text = "明天再说"
                }
                "notify_next_month" -> {
                    requireView().findViewById<TextView>(R.id.tv_btn_left).text = "不再提醒"
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_btn_left).setOnClickListener(
            ClickDispatcher(
                this,
                notify
            )
        )

        // Types 1 and 2 get their own labels; any other value keeps the text from
        // R.layout.dialog_update.
        when (updateBean.updateType) {
            1 -> requireView().findViewById<TextView>(R.id.tv_btn_right).text = "立即更新"
            2 -> requireView().findViewById<TextView>(R.id.tv_btn_right).text = "跳转网页下载"
        }
        requireView().findViewById<TextView>(R.id.tv_btn_right).setOnClickListener(
            UpdateClickListener(this)
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update
    }

    override fun onStart() {
        super.onStart()
        // Picks up a download already registered under "downloadApk" before this dialog started,
        // so its progress shows at once.
        val task = TaskRegistry.RegistryHolder.instance.getTask("downloadApk")
        if (task != null) {
            downloadTask = task
            task.register(progressListener)
        }

        // The lambda is kept in ownDownloadStarted so onStop can tell whether the callback is
        // still this dialog's own.
        UpdateChecker.onDownloadStarted = { task: FileTask ->
            downloadTask = task
            task.register(progressListener)
        }.also { ownDownloadStarted = it }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the register calls in onStart; without it the task would keep calling into a
        // stopped dialog, and a later download would still be handed to it. A newer dialog's
        // callback stays.
        downloadTask?.unRegister(progressListener)
        if (UpdateChecker.onDownloadStarted === ownDownloadStarted) UpdateChecker.onDownloadStarted = null
    }

    private var downloadTask: FileTask? = null
    private var ownDownloadStarted: ((FileTask) -> Unit)? = null
    /**
     * Tagged with the dialog; every callback looks up views through view?, so events that arrive
     * after the view is gone change nothing.
     */
    private val progressListener: DownloadListener = object : DownloadListener(this) {
        override fun onError(progress: Progress?) {
        }

        override fun onRemove(progress: Progress?) {
        }

        override fun onFinish(file: File?, progress: Progress?) {
        }

        override fun onProgress(progress: Progress?) {
            progress?.let {
                Log.d("UpdateDialog", "onProgress: ${(it.fraction * 100)}")

                view?.findViewById<LinearLayout>(R.id.ll_progress)?.visibility =
                    View.VISIBLE

                view?.findViewById<TextView>(R.id.tv_btn_left)?.text = "隐藏"
                view?.findViewById<TextView>(R.id.tv_btn_right)?.text = "正在更新"

                // fraction runs from 0 to 1, so 0.375 logs 37.5 and sets the bar to 37, because
                // toInt truncates.
                view?.findViewById<ProgressBar>(R.id.pb_progress)?.progress =
                    (it.fraction * 100).toInt()
            }
        }

        // Switches into the progress state as soon as the download starts, before any fraction is
        // known; the bar keeps its current value.
        override fun onStart(progress: Progress?) {
            view?.findViewById<LinearLayout>(R.id.ll_progress)?.visibility =
                View.VISIBLE

            view?.findViewById<TextView>(R.id.tv_btn_left)?.text = "隐藏"
            view?.findViewById<TextView>(R.id.tv_btn_right)?.text = "正在更新"
        }
    }

}
