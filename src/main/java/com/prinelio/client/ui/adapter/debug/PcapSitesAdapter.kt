/*
 * Shows sites in a RecyclerView as rows of names and passes a tap on a row to the listener, along
 * with that row's Site. Holders come from a single layout whatever the viewType. Each bind
 * replaces the row's click listener, so a recycled row reports the site it currently shows.
 */
package com.prinelio.client.ui.adapter.debug

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prinelio.client.R
import com.prinelio.client.data.domain.Site

class PcapSitesAdapter(private val sites: List<Site>,
                       private val pcapSitesListener: PcapSitesListener) : RecyclerView.Adapter<PcapSitesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PcapSitesAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_site_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: PcapSitesAdapter.ViewHolder, position: Int) {
        val site = sites[position]
        holder.siteName.text = site.name
        holder.itemView.setOnClickListener {
            pcapSitesListener.onSiteSelected(site)
        }
    }

    override fun getItemCount(): Int {
        return sites.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val siteName: TextView = itemView.findViewById(R.id.siteName)
    }

    /**
     * The caller implements this to react when a site is picked from the list.
     */
    interface PcapSitesListener {
        fun onSiteSelected(site: Site)
    }

}
