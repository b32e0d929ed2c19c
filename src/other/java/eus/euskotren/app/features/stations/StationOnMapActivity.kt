/*
 * Shows a single stop on a map fragment under the control of an injected StationOnMapPresenter,
 * which is handed this activity. The presenter reads the stop from the screen's arguments and
 * calls showStopOnMap, which adds the map fragment for that stop. onCreate colours the status bar
 * and inflates the layout, and onViewsReady wires the close button to finish the screen.
 */
package eus.euskotren.app.features.stations

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.di.BaseLocationActivity
import eus.euskotren.app.R
import app.transit2.StopDetail
import app.helpers.UiHelper
import helpers.logActivityScreen
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.stations.ui.StationClickListener
import app.stations.ui.StationsMapFragment

class StationOnMapActivity : BaseLocationActivity<StationOnMapPresenter>(), StationClickListener {

    override val presenter: StationOnMapPresenter by inject { parametersOf(this) }

    private fun showStopFragment(stopDetail: StopDetail) {
        val transaction = supportFragmentManager.beginTransaction()
        // The transaction uses add rather than replace, so each call puts another map fragment
        // into the same container.
        transaction.add(R.id.asom_framelalyout, StationsMapFragment.newInstance(stopDetail))
        transaction.commit()
    }

    override fun showStopOnMap(stopDetail: StopDetail) {
        showStopFragment(stopDetail)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiHelper.applyStatusBarColor(this, R.color.base_700)
        setContentView(R.layout.activity_station_on_map)
    }

    override fun onViewsReady() {
        super.onViewsReady()
        findViewById<AppCompatImageView>(R.id.mapCloseButton).setOnClickListener(::onCloseClicked)
    }

    override fun onResume() {
        super.onResume()
        logActivityScreen("Mapa parada")
    }

    private fun onCloseClicked(view: View?) {
        finish()
    }

}
