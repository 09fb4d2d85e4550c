/*
 * Base fragment that inflates getLayoutId() and drives setup in a fixed order. onViewCreated is
 * final and calls initView, marks the view as created, then calls initListeners, initData and
 * lazyLoad. The viewCreated and lazyLoaded flags are cleared when the view or the fragment is
 * destroyed.
 */
package fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ralbetra.floattime.base.BaseActivity

abstract class BaseFragment : Fragment(), LayoutHost {
    private lateinit var mActivity: BaseActivity
    @JvmField
    protected var viewCreated: Boolean = false
    protected var lazyLoaded = false
    /**
     * Uses the hash of the Class object, not of the instance, so every instance of one subclass
     * logs under the same tag.
     */
    protected val logTag = java.lang.String.format(
        "%s(%s)", this.javaClass.simpleName, this.javaClass.hashCode()
    )

    protected lateinit var rootView: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a BaseActivity, or attaching throws ClassCastException.
        mActivity = context as BaseActivity
    }

    /**
     * Final, so subclasses choose their layout only through getLayoutId.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the flags lets a recreated view, for example one coming back from the back
        // stack, run setup and lazyLoad again.
        viewCreated = false
        lazyLoaded = false
    }

    override fun onDestroy() {
        super.onDestroy()
        viewCreated = false
        lazyLoaded = false
    }

    override fun onResume() {
        super.onResume()
    }

    val baseActivity: BaseActivity
        get() = mActivity

    final override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        initView()
        // Set after initView, so listeners and data loading see a fully prepared view.
        viewCreated = true

        initListeners()

        initData()

        lazyLoad()
    }

    protected open fun initData() {}

    protected open fun initListeners() {}

    fun lazyLoad() {
        // the constant false keeps lazy loading switched off
        if (!lazyLoaded and false) {
            if (viewCreated) {
                Log.d(logTag, "lazyLoad: ")
                lazyLoaded = true
                val childFragmentList: MutableList<Fragment> =
                    childFragmentManager.fragments
                if (childFragmentList.isNotEmpty()) {
                    // Recurses into child BaseFragments so nested fragments load along with their
                    // parent.
                    for (childFragment in childFragmentList) {
                        if (childFragment is BaseFragment) {
                            childFragment.lazyLoad()
                        }
                    }
                }
            }
        }
    }
}
