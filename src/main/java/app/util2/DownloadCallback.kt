package app.util2

import android.util.Log
import com.blankj.utilcode.util.d_2
import com.lzy.okgo.model.Progress
import g2.a_2
import java.io.File

class DownloadCallback(checker: UpdateChecker) : a_2(checker) {
    override fun d(progress: Progress) {
        UpdateChecker.downloading = true
    }

    override fun b(t: File?, progress: Progress) {
        UpdateChecker.downloading = false
        t?.let { d_2.b(it) }
    }

    override fun a(progress: Progress) {
        Log.d("UpdateUtil", "onError: ")
        UpdateChecker.downloading = false
    }

    override fun c(progress: Progress) {
    }
}
