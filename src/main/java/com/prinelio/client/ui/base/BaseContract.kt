/*
 * Generic presenter contract: takeView attaches a view of type T, and dropView detaches it.
 */
package com.prinelio.client.ui.base

interface BaseContract<in T> {
    fun takeView(view: T)
    fun dropView()
}
