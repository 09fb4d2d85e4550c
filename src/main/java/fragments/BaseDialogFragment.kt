/*
 * Wraps a subclass's layout in a shared dialog shell and shows it as a full-width dialog pinned to
 * the bottom of the screen. onCreateView inflates R.layout.base_dialog and the subclass's
 * getLayoutId() layout, then adds the latter into ll_content. onViewCreated passes the view to
 * bindViews. onStart runs after the view exists: it styles the window, sets cancel and back-key
 * behaviour, and attaches the drag listener to the root. show() needs no FragmentManager from the
 * caller, and dismissal ends in onDismissCallback.
 */
package fragments

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ClickUtils
import com.ralbetra.floattime.R
import com.ralbetra.floattime.dialog.UpdateDialog
import com.ralbetra.floattime.utils.AppManager

/**
 * 自定义弹框样式、通过继承`BaseDialogFragment`实现
 */
abstract class BaseDialogFragment : DialogFragment() {

    companion object  {
        //采用系统样式
        const val DEFAULT_STYLE = DialogFragment.STYLE_NORMAL
    }

    /**
     * Set only in onCreateView, so getRootView throws UninitializedPropertyAccessException if it
     * is called earlier.
     */
    private lateinit var rootView: View

    /**
     * 整个弹出框的根布局
     *
     * @return 根布局view
     */
    fun getRootView(): View {
        return rootView
    }

    private lateinit var childView: View

    @JvmField
    var onDismissCallback: (() -> Unit)? = null

    @JvmField
    var onCancelCallback: (() -> Unit)? = null

    /**
     * Neither drag field nor dragToDismiss is read or written elsewhere in this class; they are
     * plain public fields.
     */
    @JvmField
    var dragStartY = 0
    @JvmField
    var dragDistance = 0

    @JvmField
    var dragToDismiss = true

    fun setOnDismissCallback(onDismiss: (() -> Unit)?) {
        onDismissCallback = onDismiss
    }

    abstract fun bindViews(view: View?)

    /**
     * 加载的实际布局资源文件id
     *
     * @return 资源文件布局id
     */
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This runs here so the title bar is dropped before the returned view becomes the dialog's
        // content.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        rootView = inflater.inflate(R.layout.base_dialog, container, false)
        // Both layouts are inflated with attachToRoot false; the child is attached by hand below.
        childView = inflater.inflate(getLayoutId(), container, false)

        // 添加到父布局
        val rl_popup = getRootView().findViewById<RelativeLayout>(R.id.touch_bar)

        val bg = getRootView().findViewById<View>(R.id.v_empty)
        ClickUtils.applyPressedViewScale(bg, -0.2f)

        var ll_content: LinearLayout = getRootView().findViewById(R.id.ll_content)
        ll_content.addView(childView)

        return rootView
    }

    override fun onStart() {
        super.onStart()
        //点击dialog弹框以外界面隐藏(默认可隐藏)
        dialog?.setCanceledOnTouchOutside(this !is UpdateDialog)
        dialog?.setOnKeyListener(BackKeyListener.INSTANCE)

        // 拉满宽度
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            // If the window service is missing, the width falls back to FILL_PARENT. Otherwise it
            // is the real display width in pixels, including system bars, so a 1080-pixel-wide
            // screen gives 1080.
            val wm = Utils.getApp().getSystemService("window") as WindowManager?
            val displayWidth = if (wm == null) ViewGroup.LayoutParams.FILL_PARENT else {
                val point = Point()
                wm.defaultDisplay.getRealSize(point)
                point.x
            }
            val attrs = dialog?.window!!.attributes
            attrs.apply {
                width = displayWidth
                windowAnimations = R.style.BaseDialogAnim
            }
            // The edited attributes are assigned back so the window applies the new width and
            // animation.
            attributes = attrs
        }

        getRootView().setOnTouchListener(DragDismissListener(this))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the superclass's own dismissal handling.
        onDismissCallback?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViews(view)
    }

    fun show() {
        // Uses the last activity tracked by AppManager, which must be an AppCompatActivity or the
        // cast throws. The tag is the runtime class's simple name, so an UpdateDialog is tagged
        // "UpdateDialog".
        val act = AppManager.instance.activities.lastElement() as AppCompatActivity
        val mgr = act.supportFragmentManager
        val tag = this::class.java.simpleName
        show(mgr, tag)
    }
}
