/*
 * Download listener that keeps UpdateChecker.downloading in step with a download. It clears the
 * flag on finish or error and hands a finished file to the installer.
 */
package app.util2

import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.lzy.okgo.model.Progress
import com.lzy.okserver.download.DownloadListener
import java.io.File

class DownloadCallback(checker: UpdateChecker) : DownloadListener(checker) {
    override fun onStart(progress: Progress) {
        // While this flag is true, checkUpdate reopens the update dialog instead of sending a new
        // request.
        UpdateChecker.downloading = true
    }

    override fun onFinish(t: File?, progress: Progress) {
        UpdateChecker.downloading = false
        // Installation runs only when a file was actually delivered.
        t?.let { AppUtils.installApp(it) }
    }

    override fun onError(progress: Progress) {
        Log.d("UpdateUtil", "onError: ")
        UpdateChecker.downloading = false
    }

    override fun onProgress(progress: Progress) {
    }
}
