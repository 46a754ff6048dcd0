/*
 * Lets mixed adapter items say whether they render as header or practice rows.
 */
package com.prinelio.client.ui.adapter

interface PhysicianPracticesViewType {
    companion object {
        const val HEADER_VIEW_TYPE = 0
        const val PRACTICE_VIEW_TYPE = 1
    }

    fun getItemView(): Int
}
