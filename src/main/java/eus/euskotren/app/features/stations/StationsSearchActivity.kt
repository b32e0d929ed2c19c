/*
 * Lets the user pick one stop from a list carried in the launching intent, narrowing the list as
 * they type, and returns the chosen stop as the activity result. onCreate sets the theme, inflates
 * the layout and calls setupViews. setupViews attaches the shared adapter, loads and sorts the
 * stops, then hooks the search field so each text change refilters the full stored list. Tapping a
 * row sends that stop back under the same extra key the list arrived on, then closes the screen.
 */
package eus.euskotren.app.features.stations

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import eus.euskotren.app.EuskotrenActivityDelegate
import eus.euskotren.app.R
import app.transit2.StopDetail
import app.helpers.ActivityNavigator
import app.helpers.AppSettings
import app.helpers.UiHelper
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.stations.ui.StationsAdapter
import app.ui.DelegatingActivity

class StationsSearchActivity : DelegatingActivity() {

    /**
     * The adapter is given onStationSelected as its row-click callback, so any tap on a row ends
     * this activity with a result.
     */
    val adapter: StationsAdapter = StationsAdapter(::onStationSelected, R.layout.vholder_stations)

    /**
     * Full list sorted by name; every filter starts from it, so clearing the query restores all
     * stops. It stays null when the intent has no stop extra.
     */
    var stops: List<StopDetail>? = null
        private set

    override val activityDelegate: EuskotrenActivityDelegate by inject { parametersOf(this) }

    private fun setupViews() {
        findViewById<RecyclerView>(R.id.stationsList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.stationsList).adapter = adapter

        loadStopsFromIntent(intent)

        setSupportActionBar(findViewById<Toolbar>(R.id.stationsToolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<SearchView>(R.id.stationsSearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Case-insensitive substring match on the stop name: "don" keeps "Donostia", and
                // an empty query keeps every stop because any string contains "".
                val currentStations = stops?.filter { it.name.contains(newText, ignoreCase = true) }
                adapter.setStations(currentStations!!.toMutableList())
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }
        })
    }

    private fun loadStopsFromIntent(intent: Intent?) {
        if (intent != null) {
            val values = intent.getSerializableExtra(ActivityNavigator.KEY_STATION)
            if (values != null) {
                // The extra is read as an array of StopDetail and sorted by name. The adapter
                // receives its own copy, so changes to its list leave stops untouched.
                stops = (values as Array<StopDetail>).sortedBy { it.name }.toMutableList()
                adapter.setStations(stops?.toMutableList() ?: ArrayList())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme for the current transport mode must be set before super.onCreate and
        // setContentView so the views inflate with its colours.
        setTheme(AppSettings.TransportModesDefaults.themeFor(AppSettings.currentMode()))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stations)
        setupViews()
        UiHelper.hideKeyboard(this)
    }

    /**
     * The stop goes back under KEY_STATION, the key the input list came in on, so the caller reads
     * both with one key.
     */
    fun onStationSelected(stopDetail: StopDetail) {
        val intent = Intent().apply {
            putExtra(ActivityNavigator.KEY_STATION, stopDetail)
        }

        setResult(Activity.RESULT_OK, intent)
        UiHelper.hideKeyboard(this)
        finish()
    }
}
