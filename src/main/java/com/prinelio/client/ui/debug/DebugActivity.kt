/*
 * Hosts the debug screen: sets the layout and toolbar title, then puts a new DebugFragment into
 * debugFragmentContainer, where PcapSettingsFragment later replaces it.
 */
package com.prinelio.client.ui.debug

import android.os.Bundle
import com.prinelio.client.R
import com.prinelio.client.ui.base.BaseActivity

class DebugActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_debug)
        setToolbar(R.string.debug)

        supportFragmentManager.beginTransaction()
                .replace(R.id.debugFragmentContainer, DebugFragment()).commit()
    }
}
