package com.ralbetra.floattime

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.util2.writeSetting
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.ralbetra.floattime.data.SiteInfo
import org.robolectric.Robolectric
import org.apache.commons.net.ntp.NtpV3Impl
import org.apache.commons.net.ntp.TimeStamp
import org.robolectric.Shadows.shadowOf
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.lang.ref.WeakReference
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * Servers on this machine for the tests: an HTTP server whose clock (Date header) runs SKEW ms ahead
 * of this device and that serves the files put into [files], and an SNTP server as far ahead that
 * answers after [ntpDelay] ms.
 */
object LocalServers {
    /**
     * One hour, far larger than any delay on this machine.
     */
    const val SKEW = 3_600_000L
    /**
     * Bodies by request path; a path with no entry answers 404, except "/".
     */
    val files = ConcurrentHashMap<String, ByteArray>()
    /**
     * Requests per path, counted before the answer, including those that get 404.
     */
    val hits = ConcurrentHashMap<String, Int>()
    @Volatile
    var ntpDelay = 0L

    /**
     * Port 0 picks a free port; only loopback can connect.
     */
    private val httpSocket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val ntpSocket = DatagramSocket(0, InetAddress.getLoopbackAddress())

    init {
        thread(isDaemon = true) {
            while (true) {
                val client = httpSocket.accept()
                thread(isDaemon = true) {
                    client.use {
                        val reader = it.getInputStream().bufferedReader()
                        // The path is the second word of the request line; a missing line gives
                        // "/".
                        val path = reader.readLine().orEmpty().split(" ").getOrElse(1) { "/" }
                        // Headers are read up to the blank line; any request body is ignored.
                        while (reader.readLine().orEmpty().isNotEmpty()) Unit
                        hits.merge(path, 1, Int::plus)
                        val body = files[path]
                        // HTTP Date format, always in GMT, with Locale.US so day and month names
                        // are English.
                        val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                            .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date(System.currentTimeMillis() + SKEW))
                        it.getOutputStream().run {
                            // "/" answers 200 with an empty body even without a file, so a sync of
                            // httpSite still gets a Date.
                            write(("HTTP/1.1 ${if (body != null || path == "/") "200 OK" else "404 Not Found"}\r\n" +
                                "Date: $date\r\nContent-Length: ${body?.size ?: 0}\r\nConnection: close\r\n\r\n").toByteArray())
                            write(body ?: ByteArray(0))
                            flush()
                        }
                    }
                }
            }
        }
        thread(isDaemon = true) {
            while (true) {
                val packet = DatagramPacket(ByteArray(48), 48)
                ntpSocket.receive(packet)
                // ntpDelay is read per request, so a test can slow answers at any time.
                Thread.sleep(ntpDelay)
                val request = NtpV3Impl().apply { datagramPacket = packet }
                val answer = NtpV3Impl().apply {
                    // Mode 4 is a server reply; the originate stamp echoes the client's transmit
                    // stamp so it can match the answer.
                    mode = 4
                    version = 3
                    stratum = 1
                    originateTimeStamp = request.transmitTimeStamp
                    // Receive and transmit are the same instant, SKEW ahead of this device.
                    val now = TimeStamp.getNtpTime(System.currentTimeMillis() + SKEW)
                    receiveTimeStamp = now
                    setTransmitTime(now)
                }
                // The reply goes back to the sender's address.
                ntpSocket.send(answer.datagramPacket.apply { socketAddress = packet.socketAddress })
            }
        }
    }

    fun url(path: String) = "http://127.0.0.1:${httpSocket.localPort}$path"

    val httpSite get() = SiteInfo("本机网页", url("/"), false)
    val ntpSite get() = SiteInfo("本机授时", "127.0.0.1:${ntpSocket.localPort}", true)

    /** Saves the two local sites as the app's list and points the update check here. */
    fun useLocalSites(vararg sites: SiteInfo = arrayOf(httpSite, ntpSite)) {
        // Stored as a JSON array of SiteInfo under "sites".
        writeSetting("sites", Gson().toJson(sites))
        writeSetting("update_url", url("/updateInfo.json"))
    }

    /** Starts HomeActivity as the launcher would, with [update] as the update server's answer, and waits for its first sync. */
    fun startHome(update: String = "{\"versionCode\": 1}", intent: Intent? = null): HomeActivity {
        // Set before the start, since HomeActivity checks for updates as it starts.
        files["/updateInfo.json"] = update.toByteArray()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        waitFor { activity.timeFragment.ready }
        return activity
    }

    /** Runs the main looper until [done] holds, while other threads answer; fails after 10 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            // Runs posted main-thread work, so results from the server threads reach the UI.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The text of the last toast that app.util2.showToast showed (utilcode keeps it in its own window). */
    fun lastToast(): String? {
        // Reads ToastUtils' private fields; null when no toast is held.
        val toast = (ToastUtils::class.java.getDeclaredField("sWeakToast").apply { isAccessible = true }
            .get(null) as WeakReference<*>?)?.get() ?: return null
        val view = Class.forName("com.blankj.utilcode.util.ToastUtils\$AbsToast").getDeclaredField("mToastView")
            .apply { isAccessible = true }.get(toast) as View
        return view.findViewById<TextView>(android.R.id.message).text.toString()
    }
}
