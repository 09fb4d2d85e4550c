/*
 * Tests the update flow end to end. LocalServers serves the update JSON that HomeActivity's check
 * fetches, plus APK files. The tests inspect the UpdateDialog, the new-version marker, the
 * deferral settings, the download task and the installer intent. setUp resets the static state
 * these tests share: the task registry, UpdateChecker.downloading, SyncConfig.hasNewVersion and
 * any APK left in UpdateChecker.filesPath. Each test then starts home with a chosen
 * CheckUpdateBean through start.
 */
package com.ralbetra.floattime.dialog

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.downloader.TaskRegistry
import app.util2.UpdateChecker
import app.util2.readSetting
import app.util2.writeSetting
import com.google.gson.Gson
import com.ralbetra.floattime.HomeActivity
import com.ralbetra.floattime.LocalServers
import com.ralbetra.floattime.LocalServers.lastToast
import com.ralbetra.floattime.LocalServers.waitFor
import com.ralbetra.floattime.R
import com.ralbetra.floattime.data.CheckUpdateBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.SyncConfig
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Version 2 is ahead of the version the tests treat as installed, shown by copy(versionCode =
     * 1) counting as up to date.
     */
    private val newer = CheckUpdateBean(des = "修复了同步", updateType = 1, url = LocalServers.url("/floatTime.apk"), versionCode = 2)
    private lateinit var activity: HomeActivity

    @Before
    fun setUp() {
        LocalServers.useLocalSites(LocalServers.httpSite)
        TaskRegistry.RegistryHolder.instance.tasks.clear()
        UpdateChecker.downloading = false
        SyncConfig.hasNewVersion = false
        File(UpdateChecker.filesPath, "floatTime.apk").delete()
    }

    private fun start(bean: CheckUpdateBean) {
        activity = LocalServers.startHome(Gson().toJson(bean))
    }

    /**
     * Runs pending transactions so a just-shown dialog can be found by its tag; returns null when
     * none is shown.
     */
    private fun dialog(): UpdateDialog? {
        activity.supportFragmentManager.executePendingTransactions()
        return activity.supportFragmentManager.findFragmentByTag("UpdateDialog") as UpdateDialog?
    }

    private fun shownDialog(): View {
        waitFor { dialog() != null }
        return dialog()!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun marker() = activity.findViewById<View>(R.id.iv_new_version).visibility

    @Test
    fun aSilentCheckOffersANewerVersionAndMarksItAnEqualOneClearsTheMark() {
        start(newer)
        val view = shownDialog()
        assertEquals(newer.des, view.text(R.id.tv_content))
        assertEquals("下次再说", view.text(R.id.tv_btn_left))
        assertEquals("立即更新", view.text(R.id.tv_btn_right))
        assertEquals(View.VISIBLE, marker())
        assertTrue(SyncConfig.hasNewVersion)

        // A second home start with an equal version clears the marker and the flag and shows no
        // dialog.
        start(newer.copy(versionCode = 1))
        waitFor { marker() == View.GONE }
        assertFalse(SyncConfig.hasNewVersion)
        assertNull(dialog())
    }

    @Test
    fun checkingInTheSettingsSpinsForThreeSecondsThenSaysItIsUpToDate() {
        start(newer.copy(versionCode = 1))
        waitFor { marker() == View.GONE }
        activity.findViewById<View>(R.id.rb_settings).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val settings = activity.settingFragment.requireView()
        settings.findViewById<View>(R.id.rl_check_update).performClick()
        val spinner = settings.findViewById<View>(R.id.iv_update_refresh)
        assertEquals(View.VISIBLE, spinner.visibility)
        val checks = LocalServers.hits["/updateInfo.json"]
        Thread.sleep(100)
        // The spinner shows at once, yet the hit count is unchanged 100 ms later, so the request
        // waits behind the spin, and the up-to-date toast follows it.
        assertEquals(checks, LocalServers.hits["/updateInfo.json"])
        waitFor { spinner.visibility == View.GONE && lastToast() == "已经是最新版本" }

        // leaving the settings before the spin ends still checks
        settings.findViewById<View>(R.id.rl_check_update).performClick()
        activity.supportFragmentManager.beginTransaction().remove(activity.settingFragment).commitNow()
        // The snapshot predates both clicks, so two more hits prove that the second check still
        // ran after the settings fragment was removed.
        waitFor { LocalServers.hits["/updateInfo.json"] == checks!! + 2 }
    }

    @Test
    fun theDeferButtonStepsTheReminderAndASilentCheckHonoursIt() {
        start(newer)
        shownDialog()
        val labels = mutableListOf<String>()
        // Six deferrals in a row. Each left-button press dismisses the dialog, stamps
        // last_update_notify with now and moves update_notify one step on, ending at notify_never.
        // A fresh dialog is shown whenever the silent one is gone.
        val steps = (1..6).map {
            val dialog = dialog() ?: UpdateDialog(newer, true).also { it.show() }
            val view = dialog.also { activity.supportFragmentManager.executePendingTransactions() }.requireView()
            labels += view.text(R.id.tv_btn_left)
            view.findViewById<View>(R.id.tv_btn_left).performClick()
            activity.supportFragmentManager.executePendingTransactions()
            assertFalse(dialog.isAdded)
            assertTrue(System.currentTimeMillis() - readSetting("last_update_notify", 0L) < 5000)
            readSetting("update_notify", "")
        }
        assertEquals(listOf("notify_next", "notify_tomorrow", "notify_next_week", "notify_next_month", "notify_never", "notify_never"), steps)
        assertEquals(listOf("下次再说", "明天再说", "下周再说", "下月再说", "不再提醒", "取消"), labels)

        // Sets a deferral given daysAgo days back, runs a silent check, waits for its request plus
        // about 200 ms of looper time, and reports whether a dialog appeared, dismissing it.
        fun silentCheckShows(notify: String, daysAgo: Int): Boolean {
            writeSetting("update_notify", notify)
            writeSetting("last_update_notify", System.currentTimeMillis() - daysAgo * 86_400_000L)
            val checks = LocalServers.hits["/updateInfo.json"] ?: 0
            UpdateChecker.checkUpdate(true)
            waitFor { LocalServers.hits["/updateInfo.json"] == checks + 1 }
            repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
            return (dialog() != null).also { dialog()?.dismiss() }
        }
        // Tomorrow shows after 1 day but not 0, next week after 7 but not 6, next always shows,
        // and never stays hidden even after 400 days.
        assertEquals(listOf(false, true, false, true, true, false),
            listOf("notify_tomorrow" to 0, "notify_tomorrow" to 1, "notify_next_week" to 6, "notify_next_week" to 7,
                "notify_next" to 0, "notify_never" to 400).map { (notify, days) -> silentCheckShows(notify, days) })

        UpdateDialog(newer.copy(force = true), true).show()
        // A forced update hides the defer button.
        assertEquals(View.GONE, shownDialog().findViewById<View>(R.id.tv_btn_left).visibility)
    }

    /** An APK of this package with the given versionCode, made by aapt. */
    private fun apk(versionCode: Int): ByteArray {
        // Builds a manifest-only APK with the aapt tool on PATH and the framework resources at a
        // fixed path; aapt must exit 0.
        val dir = Files.createTempDirectory("apk").toFile()
        val manifest = File(dir, "AndroidManifest.xml")
        manifest.writeText("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.ralbetra.floattime\" " +
            "android:versionCode=\"$versionCode\"><application/></manifest>")
        val apk = File(dir, "app.apk")
        val aapt = ProcessBuilder("aapt", "package", "-f", "-M", manifest.path,
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path).inheritIO().start()
        assertEquals(0, aapt.waitFor())
        return apk.readBytes()
    }

    private fun installerStarted(): Boolean {
        // Takes the next activity started from the application; when there is one it must be a
        // view intent with the APK mime type.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return false
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        return true
    }

    @Test
    fun anImmediateUpdateDownloadsTheApkAndStartsTheInstaller() {
        LocalServers.files["/floatTime.apk"] = apk(2)
        start(newer)
        val view = shownDialog()
        // The right button starts the download. Once the installer starts, the dialog shows
        // progress with new button labels, downloading is false, and the saved file matches the
        // served bytes.
        view.findViewById<View>(R.id.tv_btn_right).performClick()
        waitFor { installerStarted() }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_progress).visibility)
        assertEquals(listOf("隐藏", "正在更新"), listOf(view.text(R.id.tv_btn_left), view.text(R.id.tv_btn_right)))
        assertFalse(UpdateChecker.downloading)
        assertTrue(File(activity.filesDir, "floatTime.apk").readBytes().contentEquals(LocalServers.files["/floatTime.apk"]))

        // the next check finds the downloaded APK of the offered version and installs it again
        // (UpdateChecker keeps the files folder of the first App of this test JVM)
        File(activity.filesDir, "floatTime.apk").copyTo(File(UpdateChecker.filesPath, "floatTime.apk"), true)
        // A non-silent check with the offered APK already in filesPath installs again without a
        // second download, so the APK path was requested once.
        UpdateChecker.checkUpdate(false)
        waitFor { installerStarted() }
        assertEquals(1, LocalServers.hits["/floatTime.apk"])
    }

    @Test
    fun aFailedDownloadEndsTheDownloading() {
        start(newer.copy(url = LocalServers.url("/gone.apk")))
        shownDialog().findViewById<View>(R.id.tv_btn_right).performClick()
        val task = TaskRegistry.RegistryHolder.instance.getTask("downloadApk")!!
        // the start sets downloading; the error must clear it
        shadowOf(Looper.getMainLooper()).idle()
        // Waits for the task to reach status 4 and for downloading to turn false, and no installer
        // may start.
        waitFor { task.progress.status == 4 && !UpdateChecker.downloading }
        assertFalse(installerStarted())
    }

    @Test
    fun aWebUpdateOpensTheDownloadPage() {
        val page = LocalServers.url("/download.html")
        start(newer.copy(updateType = 2, webUrl = page))
        val view = shownDialog()
        // updateType 2 with a webUrl relabels the right button for web download and opens the page
        // in a view intent.
        assertEquals("跳转网页下载", view.text(R.id.tv_btn_right))
        view.findViewById<View>(R.id.tv_btn_right).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(page, intent.dataString)
    }
}
