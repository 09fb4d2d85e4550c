/*
 * Checks the installed app before opening the home screen, and shows a blocking dialog when a
 * check fails. It hashes the first signing certificate with SHA-1, turns it into a hex string
 * through SignCheckUtil and compares it with a fixed fingerprint. It also checks that the
 * Application class is App, and reads the PackageManager's private mPM field by reflection to
 * compare its class name with the Binder proxy class. HomeActivity is started only when all three
 * checks match. Otherwise the dialog's click and dismiss callbacks both finish the activity.
 */
package com.ralbetra.floattime

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralbetra.floattime.utils.SignCheckUtil
import app.ui.BaseDialogFragment
import java.io.ByteArrayInputStream
import java.lang.reflect.Field
import java.security.MessageDigest
import java.security.cert.CertificateFactory

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 屏蔽启动时默认的动画
        overridePendingTransition(0, 0)
        val signCheck = SignCheckUtil.instance
        // Set before use because the package name, package manager and Application below are all
        // read through signCheck.context.
        signCheck.context = this
        // 安装包签名证书的 SHA1 指纹
        var signature = ""
        try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(
                signCheck.context.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures
            // Only signatures[0] is hashed, so an app signed with several certificates is judged
            // by the first one alone.
            val stream = ByteArrayInputStream(signatures[0].toByteArray())
            val certificate = CertificateFactory.getInstance("X509").generateCertificate(stream)
            val publicKey: ByteArray = MessageDigest.getInstance("SHA1").digest(certificate.encoded)
            signature = signCheck.bytesToHexString(publicKey)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // If getPackageInfo threw NameNotFoundException, signature keeps its initial value and
        // this comparison fails; other exceptions are not caught here.
        val isSignatureValid = "2E:3A:D4:37:C6:40:22:5C:50:91:5F:C8:94:08:4C:13:0B:23:23:0C" == signature
        val isApplicationValid = signCheck.context.application.javaClass.name == "com.ralbetra.floattime.App"
        // 检测 PackageManager 是否被代理替换
        val packageManagerName = try {
            val packageManager: PackageManager = signCheck.context.packageManager
            val mPMField: Field = packageManager.javaClass.getDeclaredField("mPM")
            mPMField.isAccessible = true
            val mPM: Any = mPMField.get(packageManager)
            mPM.javaClass.name
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val isPackageManagerValid = "android.content.pm.IPackageManager\$Stub\$Proxy" == packageManagerName
        if (isSignatureValid && isPackageManagerValid && isApplicationValid) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else {
            val dialog = BaseDialogFragment(
                "\u4e3a\u4e86\u60a8\u7684\u5b89\u5168\uff0c\u8bf7\u4f7f\u7528\u6b63\u7248\u5e94\u7528",
                "",
                "      \u9000\u51fa      "
            )
            // Back presses and outside touches cannot dismiss the dialog.
            dialog.isCancelable = false
            dialog.clickCallback = { finish() }
            dialog.setOnDismissCallback { finish() }
            dialog.show()
        }
    }
}
