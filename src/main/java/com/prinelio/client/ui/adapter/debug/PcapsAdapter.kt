/*
 * Lists pcaps with their notes, who captured them and a formatted capture time. Each row has one
 * action button whose label, colour and background follow the pcap's state. A tap changes the
 * state in place: downloaded becomes active, and active drops back to downloaded. For a
 * not-downloaded pcap the tap only shows a downloading look. The pcap then goes to the listener,
 * and later results arrive through updatePcap or updatePcaps. Activating one pcap demotes
 * whichever was active before.
 */
package com.prinelio.client.ui.adapter.debug

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.prinelio.client.R
import com.prinelio.client.data.domain.Pcap
import com.prinelio.client.data.domain.PcapState
import com.prinelio.client.util.DateUtil

class PcapsAdapter(private var pcaps: List<Pcap>,
                   private val pcapsListener: PcapsListener) : RecyclerView.Adapter<PcapsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PcapsAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_pcap_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: PcapsAdapter.ViewHolder, position: Int) {
        val pcap = pcaps[position]

        holder.pcapNotesText.text = pcap.notes
        holder.createdByText.text = pcap.capturedBy
        holder.createdAtText.text = DateUtil.formatPcapDate(pcap.capturedAt)

        when (pcap.state) {
            PcapState.NOT_DOWNLOADED -> setActionButton(holder.itemView.context, holder.actionButton, R.string.download, R.color.primary_color, R.drawable.bg_building_button)
            PcapState.DOWNLOADED -> setActionButton(holder.itemView.context, holder.actionButton, R.string.set_active, R.color.white, R.drawable.bg_map_building_btn_selected)
            PcapState.ACTIVE -> setActionButton(holder.itemView.context, holder.actionButton, R.string.active, R.color.white, R.drawable.bg_active_button)
        }
        holder.actionButton.setOnClickListener {
            // State is read when the tap happens, not when the row was bound, so earlier taps on
            // the same item count.
            when (pcap.state) {
                PcapState.NOT_DOWNLOADED -> {
                    // pcap.state stays NOT_DOWNLOADED here. If the row is rebound first, the
                    // button returns to the download look, because binding reads pcap.state.
                    setActionButton(holder.itemView.context, holder.actionButton, R.string.downloading, R.color.white, R.drawable.bg_map_building_btn_selected)
                }
                PcapState.DOWNLOADED -> {
                    setActionButton(holder.itemView.context, holder.actionButton, R.string.active, R.color.white, R.drawable.bg_active_button)
                    // The demotion runs before this pcap becomes ACTIVE, so indexOfFirst finds the
                    // previous one. For example, with item 2 active and item 0 tapped, item 2
                    // becomes DOWNLOADED and is redrawn, then item 0 becomes ACTIVE.
                    val activePcapIndex = pcaps.indexOfFirst { it.state == PcapState.ACTIVE }
                    if (activePcapIndex >= 0) {
                        pcaps[activePcapIndex].state = PcapState.DOWNLOADED
                        notifyItemChanged(activePcapIndex)
                    }
                    pcap.state = PcapState.ACTIVE
                }
                PcapState.ACTIVE -> {
                    setActionButton(holder.itemView.context, holder.actionButton, R.string.set_active, R.color.white, R.drawable.bg_map_building_btn_selected)
                    pcap.state = PcapState.DOWNLOADED
                }
            }
            // The listener receives the pcap after its state has already been changed above.
            pcapsListener.onActionButtonClicked(pcap)
        }

    }

    /**
     * Applies the button's text, text colour and background from resource ids resolved with the
     * given context.
     */
    private fun setActionButton(context: Context,
                                actionButton: Button,
                                textResId: Int,
                                colorResId: Int,
                                bgResId: Int) {
        actionButton.text = context.getString(textResId)
        actionButton.setTextColor(ContextCompat.getColor(context, colorResId))
        actionButton.setBackgroundResource(bgResId)
    }

    override fun getItemCount(): Int {
        return pcaps.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pcapNotesText: TextView = itemView.findViewById(R.id.pcapNotesText)
        val createdByText: TextView = itemView.findViewById(R.id.createdByText)
        val createdAtText: TextView = itemView.findViewById(R.id.createdAtText)
        val actionButton: Button = itemView.findViewById(R.id.actionButton)
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun updatePcaps(pcaps: List<Pcap>) {
        this.pcaps = pcaps
        notifyDataSetChanged()
    }

    /**
     * Copies only the state of the given pcap onto each entry with the same id and redraws each
     * match. An empty list skips the loop entirely.
     */
    fun updatePcap(pcap: Pcap) {
        val lastPcapIndex = pcaps.size - 1

        if (lastPcapIndex >= 0) {
            for (i in 0..lastPcapIndex) {
                if (pcaps[i].id == pcap.id) {
                    pcaps[i].state = pcap.state
                    notifyItemChanged(i)
                }
                // Returning on the last index ends the method just as finishing the loop would.
                if (i == lastPcapIndex) {
                    return
                }
            }
        }
    }

    interface PcapsListener {
        fun onActionButtonClicked(pcap: Pcap)
    }

}
