/*
 * Hosts one search fragment, chosen by the "searchType" extra, and reports a matching analytics
 * screen while visible. onCreate reads the type, query, title and focus flag from the intent. It
 * sets up the toolbar with either the title or a logo. Then, for each of the four known types, it
 * picks the fragment, screen name and extra parameters. The fragment is added only on a fresh
 * start, while the screen fields are recomputed on every creation. onResume and onPause report the
 * same name and parameters.
 */
package com.prinelio.client.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.prinelio.client.R
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.AnalyticsManager

import java.util.HashMap

class SearchActivity : BaseActivity() {

    private var searchType = ""
    private var searchQuery = ""
    private var toolbarTitle = ""
    /**
     * Keys depend on the type: "places" adds userQuery, "placeGroup" adds listId and listName, and
     * the other types leave it empty.
     */
    private var screenParams = HashMap<String, Any?>()
    /**
     * Stays empty when searchType matches none of the four cases, and in that case no fragment is
     * started either.
     */
    private var screenName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // Each string key falls back to an empty string when absent, and the focus flag defaults
        // to true.
        searchType = intent.extras.getString("searchType", "")
        searchQuery = intent.extras.getString("searchQuery", "")
        toolbarTitle = intent.extras.getString("toolbarTitle", "")
        val searchFocus = intent.extras.getBoolean("searchFocus", true)

        if (toolbarTitle.isNotBlank()) {
            setToolbar(findViewById<Toolbar>(R.id.toolbar), toolbarTitle)
        } else {
            setToolbar(findViewById<Toolbar>(R.id.toolbar), findViewById<ImageView>(R.id.toolBarLogoImageView))
            // Applies only when there is no title. For example, a blank title with the query
            // "cardiology" shows the right button, which closes the screen with RESULT_OK.
            if (!searchQuery.isNullOrBlank()) {
                findViewById<Button>(R.id.toolbarRightButton).setVisibility(Button.VISIBLE)
                findViewById<Button>(R.id.toolbarRightButton).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The result is set before leaving, so the caller receives RESULT_OK with
                        // an empty intent instead of the default result.
                        setResult(Activity.RESULT_OK, Intent())
                        onBackPressed()
                    }
                })
            }
        }
        when (searchType) {
            "all" -> {
                // After recreation the fragment manager restores the existing fragment, so
                // replacing it here would throw away that restored instance.
                if (savedInstanceState == null) {
                    startSearchFragment(SearchFragment(), searchType, searchQuery, searchFocus)
                }
                screenName = "Search"
            }
            "places" -> {
                if (savedInstanceState == null) {
                    startSearchFragment(PlacesSearchFragment(), searchType, searchQuery, searchFocus)
                }
                screenName = "PlaceList"
                screenParams["userQuery"] = searchQuery
            }
            "physicians" -> {
                if (savedInstanceState == null) {
                    startSearchFragment(PhysiciansSearchFragment(), searchType, searchQuery, searchFocus)
                }
                screenName = "PhysicianList"
            }
            "placeGroup" -> {
                if (savedInstanceState == null) {
                    startSearchFragment(PlaceGroupFragment(), searchType, searchQuery, searchFocus)
                }
                screenName = "PlaceList"
                // For place groups the query value carries the list identifier, and the toolbar
                // title serves as the list name.
                screenParams["listId"] = searchQuery
                screenParams["listName"] = toolbarTitle
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.screen(this, screenName, screenParams)
    }

    override fun onPause() {
        super.onPause()
        // Same screen and parameters as onResume, plus a trailing true flag.
        AnalyticsManager.screen(this, screenName, screenParams, true)
    }

    /**
     * Arguments are attached before the commit so the fragment can read them once it is created.
     * replace removes whatever fragment the container held before.
     */
    private fun startSearchFragment(searchFragment: SearchFragment, searchType: String, searchQuery: String, searchFocus: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("searchFocus", searchFocus)
        bundle.putString("searchType", searchType)
        bundle.putString("searchQuery", searchQuery)
        searchFragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(R.id.searchFragmentContainer, searchFragment)
            .commit()
    }
}
