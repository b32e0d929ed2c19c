/*
 * Provides a searchable list screen that subclasses complete through abstract hooks. onCreate
 * applies the current transport mode's theme, inflates the stations layout, attaches the adapter
 * to the list, lets the subclass read the launching intent, installs the toolbar, and sends each
 * search text change to onQueryChanged. The inner adapter takes this activity as its
 * SearchCallback and routes item changes and binding to onItemsLoaded and bindItemView. A chosen
 * item comes back through onItemSelected, which hides the keyboard and passes it to
 * returnSelectedItem.
 */
package eus.euskotren.app.features.various.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.DelegatingActivity
import eus.euskotren.app.EuskotrenActivityDelegate
import eus.euskotren.app.R
import app.helpers.AppSettings
import app.helpers.UiHelper
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.lists.SearchCallback

abstract class BaseSearchActivity<T>(
    private val pageSize: Int
) : DelegatingActivity(), SearchCallback<T> {

    val adapter = SearchAdapter(this, pageSize)
    var items: MutableList<T>? = null

    private val viewCache = mutableMapOf<Int, android.view.View?>()

    override val activityDelegate: EuskotrenActivityDelegate by inject { parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(AppSettings.TransportModesDefaults.themeFor(AppSettings.currentMode()))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stations)

        setupViews()
    }

    private fun setupViews() {

        (findViewCached(R.id.stationsList) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewCached(R.id.stationsList) as RecyclerView).adapter = adapter

        // This runs after the adapter is attached, so a subclass may already load items into it
        // here.
        readIntent(intent)

        setSupportActionBar(findViewCached(R.id.stationsToolbar) as Toolbar?)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val searchView = findViewCached(R.id.stationsSearchView) as SearchView

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true stops SearchView's default submit action, so filtering happens only
            // through text changes.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Task performed when user enters text
                onQueryChanged(newText)
                return true
            }
        })
    }

    open fun findViewCached(resId: Int): android.view.View? {
        // getOrPut treats a stored null as absent, so an id with no view is looked up again on
        // every call.
        return viewCache.getOrPut(resId) { findViewById(resId) }
    }

    override fun onItemSelected(item: T) {
        UiHelper.hideKeyboard(this)
        returnSelectedItem(item)
    }

    // Hooks para las subclases
    abstract fun readIntent(intent: Intent?)
    abstract fun onQueryChanged(query: String)
    abstract fun returnSelectedItem(item: T)
    abstract fun onItemsLoaded(items: MutableList<T>)
    abstract fun bindItemView(item: T, view: android.view.View)

    inner class SearchAdapter(
        searchCallback: SearchCallback<T>,
        pageSize: Int
    ) : app.lists.SearchAdapter<T>(searchCallback, pageSize) {

        override fun onItemsChanged(items: MutableList<T>) {
            onItemsLoaded(items)
        }

        override fun bindItem(item: T, view: android.view.View) {
            bindItemView(item, view)
        }

    }


}
