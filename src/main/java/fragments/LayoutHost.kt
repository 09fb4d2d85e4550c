/*
 * Contract for a layout resource id and a view setup hook, both called by BaseFragment.
 */
package fragments

import androidx.annotation.LayoutRes

interface LayoutHost {
    @LayoutRes
    fun getLayoutId(): Int

    fun initView()
}
