package settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.g_2
import com.ralbetra.floattime.R
import com.ralbetra.floattime.data.SiteInfo
import com.ralbetra.floattime.utils.SiteHelper

class SiteAdapter(val context: Context?, private val data: SiteHelper)  : RecyclerView.Adapter<SiteAdapter.SiteViewHolder> () {

    @JvmField
    var selectedPosition : Int = 0

    var onItemClick: ((Int, SiteInfo) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.siteList.size
    }

    override fun onBindViewHolder(holder: SiteViewHolder, position: Int) {
        val ci = data.getSite(position)

        // The holder's adapter position is compared, not the bind argument, so the selection check
        // follows the holder.
        if(selectedPosition == holder.bindingAdapterPosition) {
            holder.itemView.findViewById<RelativeLayout>(R.id.rl_item_bg).setBackgroundResource(R.drawable.bg_btn_item_unpress)
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.rl_item_bg).setBackgroundResource(R.drawable.bg_btn_item_press)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = ci.name
        g_2.a(holder.itemView, -0.1f)

        // A new listener is set on every bind because views are recycled and must not keep the
        // previous item's listener.
        holder.itemView.setOnClickListener(SiteClickListener(holder, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SiteViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_ls_site, parent, false)
        return SiteViewHolder(view)
    }

    /**
     * Every row is redrawn so the previously selected row also gets its background reset.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position;
        notifyDataSetChanged()
    }

    inner class SiteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
