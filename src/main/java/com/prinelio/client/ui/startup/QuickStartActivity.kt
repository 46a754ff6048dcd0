/*
 * Shows the introductory quick-start pages in a swipeable pager with tab indicators underneath.
 * Tapping the close button opens the main screen and ends this one.
 */
package com.prinelio.client.ui.startup

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView

import com.prinelio.client.R
import com.prinelio.client.ui.adapter.QuickStartAdapter
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.home.MainActivity

class QuickStartActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_start)

        findViewById<ViewPager>(R.id.quickStartViewPager).adapter = QuickStartAdapter()
        // The true argument makes the tabs refresh when the pager adapter's contents change.
        findViewById<TabLayout>(R.id.quickStartTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.quickStartViewPager), true)
        findViewById<ImageView>(R.id.closeButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@QuickStartActivity, MainActivity::class.java))
                // Finishing here means pressing back on the main screen does not return to the
                // quick start.
                finish()
            }
        })
    }
}
