package com.prinelio.client.ui.map

import android.support.v4.app.Fragment
import android.view.View

/**
 * The support library's Fragment has no requireView. Like requireContext, it throws when the view
 * does not exist (before onCreateView or after onDestroyView).
 */
internal fun Fragment.requireView(): View =
        view ?: throw IllegalStateException("Fragment $this has no view")
