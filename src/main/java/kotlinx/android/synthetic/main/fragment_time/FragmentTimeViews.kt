package kotlinx.android.synthetic.main.fragment_time

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.floattime.R

// Kotlin 2 has no synthetic views: the views of fragment_time that TimeFragment reads, looked up on
// the fragment's view.
val Fragment.rv_time: RecyclerView get() = requireView().findViewById(R.id.rv_time)
/**
 * Each read looks the view up again. requireView throws when the fragment has no view.
 */
val Fragment.iv_float: ImageView get() = requireView().findViewById(R.id.iv_float)
val Fragment.iv_refresh: ImageView get() = requireView().findViewById(R.id.iv_refresh)
val Fragment.tv_name: TextView get() = requireView().findViewById(R.id.tv_name)
val Fragment.tv_time: TextView get() = requireView().findViewById(R.id.tv_time)
val Fragment.tv_offset: TextView get() = requireView().findViewById(R.id.tv_offset)
