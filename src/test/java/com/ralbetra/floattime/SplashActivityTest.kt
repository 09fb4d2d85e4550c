/*
 * Launches SplashActivity with the package's signatures replaced by a certificate generated for
 * this run with the JDK's keytool. It checks that a BaseDialogFragment appears and no activity
 * starts, and that the dialog's right button finishes the activity. The shown texts and finishing
 * state are printed for diagnosis.
 */
package com.ralbetra.floattime

import android.content.pm.Signature
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.BaseDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** Starts the app as a device would: SplashActivity, with the package signed by a certificate made for this run. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private fun selfSignedCertificate(): ByteArray {
        val dir = Files.createTempDirectory("signer").toFile()
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        // Each call works on a PKCS12 keystore in a fresh temp directory and must exit 0; the RSA
        // key pair is valid for one day, and the exported certificate's bytes become the
        // signature.
        fun keytool(vararg args: String) = assertEquals(0, ProcessBuilder(keytool, *args,
            "-keystore", "$dir/run.p12", "-storepass", "this-run", "-alias", "run").inheritIO().start().waitFor())
        keytool("-genkeypair", "-keyalg", "RSA", "-dname", "CN=this run", "-validity", "1")
        keytool("-exportcert", "-file", "$dir/run.cer")
        return File(dir, "run.cer").readBytes()
    }

    /**
     * Collects visible TextView texts depth first; a hidden TextView is skipped, but children of
     * an invisible group are still walked.
     */
    private fun shownTexts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun startsOnlyBehindTheSignatureCheck() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(selfSignedCertificate()))
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        activity.supportFragmentManager.executePendingTransactions()
        val dialog = activity.supportFragmentManager.findFragmentByTag("BaseDialogFragment") as BaseDialogFragment
        println("SplashActivity shows: " + shownTexts(dialog.requireView()))
        // No activity is started while the dialog is shown.
        assertNull(shadowOf(activity).nextStartedActivity)

        dialog.requireView().findViewById<View>(R.id.tv_btn_right).performClick()
        println("after its button: finishing = " + activity.isFinishing)
        assertTrue(activity.isFinishing)
    }
}
