package com.prinelio.client.ui.search

/**
 * Searches places only. The "places" search type, which SearchActivity puts in the arguments,
 * makes the presenter list places and the favourite places.
 */
class PlacesSearchFragment : SearchFragment()
