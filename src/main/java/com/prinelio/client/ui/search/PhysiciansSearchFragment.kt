package com.prinelio.client.ui.search

import android.os.Bundle
import android.view.View

/**
 * Searches doctors. SearchFragment shows the filter row for this class; the presenter fills its
 * specialty and language lists here.
 */
class PhysiciansSearchFragment : SearchFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchPresenter.setupFilter()
    }
}
