/*
 * Lists stations either for one line or for the whole network. The whole-network list has a search
 * box. newInstance always stores a "lineParams" entry, and a null line reads back as null, which
 * selects the searchable full list. Typed text goes to the presenter's filterStops and results
 * come back through showStations. A tapped station goes to openStopDetail.
 */
package app.stations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.BaseLocationFragment
import app.stations.ui.StationsAdapter
import app.transit2.Line
import app.transit2.StopDetail
import eus.euskotren.app.R
import eus.euskotren.app.features.stations.stationsList.StationsListPresenter
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class StationsListFragment : BaseLocationFragment<StationsListPresenter>(), StationsView {

    override val presenter: StationsListPresenter by inject { parametersOf(this) }

    /**
     * Lazy, so the adapter is built only when onViewsReady first attaches it.
     */
    private val adapter by lazy {
        StationsAdapter(
            ::onStationSelected, R.layout.vholder_stations
        )
    }

    private fun setupSearch() {
        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(text: String?): Boolean {
                // Filters on every keystroke, so no separate submit handling is needed.
                presenter.filterStops(text.toString())
                return true
            }

            // Returning true marks submit as handled, and the list is already filtered by then.
            override fun onQueryTextSubmit(text: String?): Boolean = true
        })
    }

    private fun hideHeader() {
        requireView().findViewById<View>(R.id.searchContainer).visibility = View.GONE
    }

    private fun onStationSelected(station: StopDetail) {
        presenter.openStopDetail(station)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any non-null line hides the search container; only the null-line case attaches the
        // search listener.
        arguments?.getSerializable("lineParams")?.let {
            hideHeader()
        } ?: run {
            setupSearch()
        }
    }

    override fun onViewsReady() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun showStations(stations: List<StopDetail>) {
        // Stations of a given line keep their order; the full list is sorted by name
        arguments?.getSerializable("lineParams")?.let {
            adapter.setStations(stations.toMutableList())
        } ?: run {
            // Stops named "B" and "A" arrive as B, A and are shown as A, B.
            adapter.setStations(stations.sortedBy { it.name }.toMutableList())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_station_list, container, false)

    companion object {

        // Used with null by LinesPagerAdapter; the null value is still written under the key.
        fun newInstance(line: Line?) = StationsListFragment().also {
            it.arguments = Bundle().also {
                it.putSerializable(
                    "lineParams", line
                )
            }
        }

    }

}
