/*
 * Serves pager pages from two parallel lists of fragments and tab titles. addFragment appends to
 * both at once, so index N of each always refers to the same page.
 */
package com.prinelio.client.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class PagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    private val fragments = mutableListOf<Fragment>()
    private val fragmentTitles = mutableListOf<String>()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): String {
        return fragmentTitles[position]
    }

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        fragmentTitles.add(title)
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged,
     * so all pages are rebuilt from the current lists.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
