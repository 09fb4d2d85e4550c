package app.ui

import android.widget.EditText
import app.util2.showToast
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.GetRequest
import com.ralbetra.floattime.R
import com.ralbetra.floattime.utils.SiteHelper

/**
 * Imports the sites of a JSON list at an address (the built-in list's format): those not in the list
 * yet are added and saved, the selected site is synced, and a toast says how many.
 */
class NetImportDialog : BaseDialogFragment("从网络导入时间列表", "取消", "导入") {
    init {
        // Trimmed, so an address of only spaces counts as empty.
        clickCallback = { importFrom(requireView().findViewById<EditText>(R.id.et_url).text.toString().trim()) }
    }

    override fun getLayoutId() = R.layout.dialog_net_import

    private fun importFrom(url: String) {
        if (url.isEmpty()) {
            showToast("请输入时间列表的网址")
            return
        }
        GetRequest<String>(url).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val helper = SiteHelper.instance
                // parse gives null for an empty list too, so that fails the import.
                val fetched = helper.parse(response?.body())
                if (fetched == null) {
                    showToast("导入失败")
                    return
                }
                // Matched by equals against the current list. Two equal new sites in the fetched
                // list are both added.
                val added = fetched.filter { it !in helper.sites }
                helper.sites.addAll(added)
                helper.save()
                // Syncs the selected site again now that the list changed.
                helper.reload()
                showToast("导入了" + added.size + "个站点")
                // Only on success, so after a failure the address stays for another try.
                dismiss()
            }

            override fun onError(response: Response<String>?) {
                showToast("导入失败")
            }
        })
    }
}
