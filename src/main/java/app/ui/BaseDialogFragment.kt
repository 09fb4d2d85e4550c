package app.ui

import android.view.View
import android.widget.TextView
import com.ralbetra.floattime.R

/**
 * The confirm and message dialog: a text and a left and a right button. The left button runs
 * closeCallback and closes the dialog; the right one runs clickCallback. A button without text is
 * left out.
 */
open class BaseDialogFragment(
    private val message: String = "",
    private val leftText: String = "",
    private val rightText: String = ""
) : fragments.BaseDialogFragment() {
    @JvmField
    var closeCallback: ((BaseDialogFragment) -> Unit)? = null

    @JvmField
    var clickCallback: ((BaseDialogFragment) -> Unit)? = null

    override fun getLayoutId() = R.layout.dialog_message

    override fun bindViews(view: View?) {
        requireView().findViewById<TextView>(R.id.tv_content).text = message
        // The index tells DialogClickListener which button was tapped: 0 left, 1 right.
        bindButton(R.id.tv_btn_left, leftText, 0)
        bindButton(R.id.tv_btn_right, rightText, 1)
    }

    private fun bindButton(id: Int, text: String, index: Int) {
        requireView().findViewById<TextView>(id).run {
            this.text = text
            // GONE, not INVISIBLE, so a hidden button takes no space. Its click listener is still
            // set.
            visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener(DialogClickListener(this@BaseDialogFragment, index))
        }
    }
}
