/*
 * RecyclerView adapter over SiteHelper.sites. It highlights the row at selectedPosition and routes
 * row clicks through ClickDispatcher. onItemMoved and removeAt change the list and save it
 * straight away, and onItemMoved keeps the selection attached to the same site.
 */
package settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.AppSettings
import com.blankj.utilcode.util.ClickUtils
import com.ralbetra.floattime.R
import com.ralbetra.floattime.data.SiteInfo
import com.ralbetra.floattime.utils.SiteHelper

class SiteAdapter(val context: Context?, val data: SiteHelper)  : RecyclerView.Adapter<SiteAdapter.SiteViewHolder> () {

    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    @JvmField
    var selectedPosition : Int = 0

    @JvmField
    var onItemClick: ((Int, SiteInfo) -> Unit)? = null

    override fun getItemCount(): Int {
        return data.sites.size
    }

    override fun onBindViewHolder(holder: SiteViewHolder, position: Int) {
        val site = data.getSiteInfo(position)

        // The selected row gets bg_btn_item_unpress and every other row gets bg_btn_item_press.
        if(selectedPosition == holder.bindingAdapterPosition) {
            holder.itemView.findViewById<RelativeLayout>(R.id.rl_item_bg).setBackgroundResource(R.drawable.bg_btn_item_unpress)
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.rl_item_bg).setBackgroundResource(R.drawable.bg_btn_item_press)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = site.name
        ClickUtils.applyPressedViewScale(holder.itemView, -0.1f)

        // A fresh ClickDispatcher is made on every bind, holding this holder and this adapter.
        holder.itemView.setOnClickListener(ClickDispatcher(holder, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SiteViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_ls_site, parent, false)
        return SiteViewHolder(view)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position;
        // A full rebind redraws both the previously selected row and the newly selected one.
        notifyDataSetChanged()
    }

    /** Dragging moves a site in the list, and the new order is saved; the selected site stays selected. */
    fun onItemMoved(from: Int, to: Int) {
        // removeAt returns the moved element, which is reinserted at to. For [A,B,C,D] with from 0
        // and to 2, the list becomes [B,C,A,D].
        data.sites.add(to, data.sites.removeAt(from))
        notifyItemMoved(from, to)
        data.save()
        // The from case is checked first. When from is less than to, to..from is an empty range,
        // and when from is greater than to, from..to is empty, so only the range for the real
        // direction can match. With from 1 and to 3, a selection at 2 moves to 1. With from 3 and
        // to 1, a selection at 2 moves to 3.
        selectedPosition = when (selectedPosition) {
            from -> to
            in from..to -> selectedPosition - 1
            in to..from -> selectedPosition + 1
            else -> selectedPosition
        }
        // Copies the new selection into SiteHelper and also stores it through AppSettings.
        data.selectedIndex = selectedPosition
        AppSettings.setLastPlatform(selectedPosition)
    }

    /** Removes a swiped site from the list and saves it; the caller tells the list view. */
    fun removeAt(position: Int) {
        data.sites.removeAt(position)
        data.save()
    }

    inner class SiteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
