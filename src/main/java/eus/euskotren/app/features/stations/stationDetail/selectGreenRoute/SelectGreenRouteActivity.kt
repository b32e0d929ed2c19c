/*
 * Shows the route links of one green route passed in through the intent and sends each tapped link
 * to the presenter. onCreate applies the theme, sets up the toolbar, reads the serialized
 * GreenRouteDTO from the "GREEN_ROUTE_SELECTED" extra, titles the bar with its name and then calls
 * onViewsReady. onViewsReady binds the RecyclerView and fills the adapter from that route's links,
 * so selectedRoute must be set before it runs.
 */
package eus.euskotren.app.features.stations.stationDetail.selectGreenRoute

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.BaseLocationActivity
import com.google.android.material.appbar.MaterialToolbar
import eus.euskotren.app.R
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import eus.euskotren.app.features.basicDataControl.data.model.RouteLink
import greenroutes.SelectGreenRouteAdapter
import greenroutes.SelectGreenRouteContract
import app.helpers.AppSettings
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SelectGreenRouteActivity : BaseLocationActivity<SelectGreenRoutePresenter>(),
        SelectGreenRouteContract {

    // The presenter receives this activity as its contract
    override val presenter: SelectGreenRoutePresenter by inject { parametersOf(this) }

    /**
     * Built on first access in onViewsReady, with onRouteClick as the row callback.
     */
    private val adapter: SelectGreenRouteAdapter by lazy {
        SelectGreenRouteAdapter(this, ::onRouteClick)
    }
    private var selectedRoute : GreenRouteDTO? = null

    private fun onRouteClick(routeLink: RouteLink) {
        presenter.openRoute(routeLink)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme applies to the views inflated afterwards.
        setTheme(AppSettings.TransportModesDefaults.themeFor(themeConfig, themeMode))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_green_routes)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        selectedRoute = intent.getSerializableExtra("GREEN_ROUTE_SELECTED") as GreenRouteDTO
        // Falls back to an empty string so the title format always gets a non-null argument.
        val greenRouteName : String = selectedRoute?.name ?: ""
        supportActionBar?.title = getString(R.string.routes_from, greenRouteName)
        onViewsReady()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewsReady() {
        val rvSelectGreenRoutes: RecyclerView = findViewById<RecyclerView>(R.id.rvSelectGreenRoutes)
        rvSelectGreenRoutes.layoutManager = LinearLayoutManager(this)
        rvSelectGreenRoutes.adapter = adapter
        // A null route or null routes list gives an empty list, so the adapter shows no rows.
        val routesList: List<RouteLink> = selectedRoute?.routes?.toMutableList() ?: arrayListOf()
        adapter.setRoutes(routesList)
    }
}
