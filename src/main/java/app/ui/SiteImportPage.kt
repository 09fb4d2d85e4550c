/*
 * Lists the built-in sites read from the app's raw resource and marks those already in
 * SiteHelper's list. Membership is checked each time a row is bound, and a tap hands the holder
 * and site to ClickDispatcher.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.floattime.R
import com.ralbetra.floattime.data.SiteInfo
import com.ralbetra.floattime.utils.SiteHelper
import fragments.BaseFragment
import settings.ClickDispatcher

/**
 * The built-in sites: one in the list shows ic_check_circle (tag 1), one that is not shows an add
 * icon (tag 0), and a tap adds it.
 */
class SiteImportPage : BaseFragment() {
    override fun getLayoutId() = R.layout.page_site_import

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_sites).run {
            layoutManager = LinearLayoutManager(context)
            // builtInSites parses the resource on every call and throws if the resource yields no
            // sites.
            adapter = SiteListAdapter(SiteHelper.instance.builtInSites())
        }
    }

    class SiteListAdapter(private val sites: List<SiteInfo>) : RecyclerView.Adapter<SiteListAdapter.SiteHolder>() {
        override fun getItemCount() = sites.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SiteHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_import_site, parent, false))

        override fun onBindViewHolder(holder: SiteHolder, position: Int) {
            val site = sites[position]
            // The in check uses SiteInfo equality, so the mark depends on how SiteInfo defines
            // equals.
            val imported = site in SiteHelper.instance.sites
            // The row's tag records the state shown, 1 for listed and 0 for not, for any code that
            // holds the view.
            holder.itemView.tag = if (imported) 1 else 0
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = site.name
            holder.itemView.findViewById<ImageView>(R.id.iv_import)
                .setImageResource(if (imported) R.drawable.ic_check_circle else R.drawable.ic_add)
            // A new listener is set on each bind, so a recycled row never keeps the previous site.
            holder.itemView.setOnClickListener(ClickDispatcher(holder, site))
        }

        class SiteHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
