/*
 * Runs as a foreground service that shows a window over other apps with the selected site's
 * corrected time. onCreate posts the notification, adds the window, registers the close receiver
 * and EventBus, and draws once. Each OnSyncEvent with ready set refreshes the text size, the delay
 * label and the time, and updateView reschedules itself every TimeFormatter.TICK_MS. onDestroy
 * undoes these registrations and may stop SiteHelper's auto sync.
 */
package com.ralbetra.floattime

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.NotificationCompat
import app.util.NotificationHelper
import app.util2.AppSettings
import app.util2.TimeFormatter
import app.util2.readSetting
import com.ralbetra.floattime.data.OnSyncEvent
import com.ralbetra.floattime.utils.AppManager
import com.ralbetra.floattime.utils.CommonUtil
import com.ralbetra.floattime.utils.FloatingViewHelper
import com.ralbetra.floattime.utils.SiteHelper
import com.ralbetra.floattime.utils.createTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import settings.FloatClickListener

/**
 * Floats the selected site's ticking time over other apps, as a foreground service. Its close
 * control broadcasts lollipop.now.CLOSE_FLOATING, which stops it.
 */
class FloatService : Service() {
    private lateinit var floatView: View
    private lateinit var viewHelper: FloatingViewHelper
    /**
     * Created once, so the same task object can be removed and posted again.
     */
    private val updateTask = createTask { updateView() }
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = stopSelf()
    }

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        // Set here and cleared in onDestroy, so it tracks this service's lifetime within the
        // process.
        isRunning = true
        // Notification channels exist only from API 26, and startForeground below needs the
        // channel there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper(this).notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        startForeground(
            1, NotificationCompat.Builder(this, CHANNEL).setSmallIcon(R.drawable.ic_clock)
                .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.float_running)).build()
        )
        floatView = LayoutInflater.from(this).inflate(R.layout.float_time, null)
        floatView.findViewById<View>(R.id.tv_close).setOnClickListener(FloatClickListener.CLOSE_FLOATING)
        // From API 26 overlay windows use TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            // the position of the last drag, kept while enable_location is on
            if (AppSettings.isLocationEnabled()) {
                x = readSetting("float_x", 0)
                y = readSetting("float_y", 0)
            }
        }
        viewHelper = FloatingViewHelper(getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        viewHelper.addView(floatView, params)
        registerReceiver(closeReceiver, IntentFilter("lollipop.now.CLOSE_FLOATING"))
        EventBus.getDefault().register(this)
        // Calls the handler directly with a ready event, so the window shows the last known offset
        // at once instead of waiting for the next sync.
        onSyncEvent(OnSyncEvent(true))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(event: OnSyncEvent) {
        // A not-ready event, which SiteHelper.reload posts when a sync starts, leaves the last
        // shown values in place.
        if (!event.ready) return
        floatView.findViewById<TextView>(R.id.tv_time).textSize = AppSettings.getFloatTextSize().toFloat()
        // The offset is 0 for a site that has not synced yet and Long.MAX_VALUE after a failed
        // sync.
        val offset = SiteHelper.instance.run { getOffsetInfo(selectedIndex) }.offset
        floatView.findViewById<TextView>(R.id.tv_offset).run {
            visibility = if (readSetting("enable_float_net_delay", false)) View.VISIBLE else View.GONE
            // Example: an offset of 120 shows 延迟120ms. The label is visible only while
            // enable_float_net_delay is on.
            text = if (offset == Long.MAX_VALUE) "同步失败" else "延迟" + offset + "ms"
        }
        updateView()
    }

    private fun updateView() {
        floatView.findViewById<TextView>(R.id.tv_time).text =
            TimeFormatter.formatTime(SiteHelper.instance.run { getOffsetInfo(selectedIndex) })
        // Removing the task first keeps a single tick pending, even when a sync event calls this
        // between ticks.
        CommonUtil.removeCallbacks(updateTask)
        CommonUtil.postDelayed(TimeFormatter.TICK_MS, updateTask)
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        unregisterReceiver(closeReceiver)
        EventBus.getDefault().unregister(this)
        // Stops the tick, so updateView does not run against the removed view.
        CommonUtil.removeCallbacks(updateTask)
        viewHelper.removeView(floatView)
        // HomeActivity leaves the sync running for this service; with no HomeActivity left, it ends here.
        if (AppManager.instance.activities.none { it is HomeActivity }) {
            SiteHelper.instance.stop()
        }
    }

    companion object {
        private const val CHANNEL = "float_time"
        var isRunning = false
    }
}
