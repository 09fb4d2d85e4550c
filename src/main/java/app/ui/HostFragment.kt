package app.ui

import android.view.View
import com.ralbetra.floattime.R

/**
 * A bottom dialog with a close control that hosts the page of its type: 0 is SiteImportPage. No page
 * is made for other types.
 */
class HostFragment(val type: Int = 0) : fragments.BaseDialogFragment() {
    override fun getLayoutId() = R.layout.dialog_host

    override fun bindViews(view: View?) {
        requireView().findViewById<View>(R.id.tv_close).setOnClickListener(UpdateClickListener(this))
        if (type == 0) {
            // replace, not add, so binding again swaps the page instead of stacking a second one.
            childFragmentManager.beginTransaction().replace(R.id.fl_page, SiteImportPage()).commit()
        }
    }
}
