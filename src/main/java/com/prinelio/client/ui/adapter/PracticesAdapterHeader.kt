/*
 * A header row for the practices list, tagged with the header view type.
 */
package com.prinelio.client.ui.adapter

class PracticesAdapterHeader(val title: String) : PhysicianPracticesViewType {
    override fun getItemView(): Int = PhysicianPracticesViewType.HEADER_VIEW_TYPE

}
