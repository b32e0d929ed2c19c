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
import kotlinx.android.synthetic.main.fragment_station_list.*
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class StationsListFragment : BaseLocationFragment<StationsListPresenter>(), StationsView {

    override val presenter: StationsListPresenter by inject { parametersOf(this) }

    private val adapter by lazy {
        StationsAdapter(
            ::onStationSelected, R.layout.vholder_stations
        )
    }

    private fun setupSearch() {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun a(text: String?): Boolean {
                presenter.filterStops(text.toString())
                return true
            }

            override fun b(text: String?): Boolean = true
        })
    }

    private fun hideHeader() {
        searchContainer.visibility = View.GONE
    }

    private fun onStationSelected(station: StopDetail) {
        presenter.openStopDetail(station)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getSerializable("lineParams")?.let {
            hideHeader()
        } ?: run {
            setupSearch()
        }
    }

    override fun onViewsReady() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    override fun showStations(stations: List<StopDetail>) {
        // Stations of a given line keep their order; the full list is sorted by name
        arguments?.getSerializable("lineParams")?.let {
            adapter.setStations(ag.k_2.h0(stations))
        } ?: run {
            adapter.setStations(ag.k_2.h0(stations.sortedBy { it.name }))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_station_list, container, false)

    companion object {

        fun newInstance(line: Line?) = StationsListFragment().also {
            it.arguments = Bundle().also {
                it.putSerializable(
                    "lineParams", line
                )
            }
        }

    }

}
