/*
 * Shows a mode's line diagram and scrolls to the stop nearest the user. A mode change asks the
 * presenter for that mode's stations, which come back through onStateChanged. Each location fix
 * asks for nearby stops, which come back through onNearestStopFound. Both callbacks look up the
 * remembered nearest stop in their rows, so the scroll happens whichever answer arrives second.
 */
package app.linemap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.BaseLocationFragment
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.map.MapModel
import app.transit2.StopDetail
import app.ui.binding.FragmentStationMapBinding
import eus.euskotren.app.R
import eus.euskotren.app.features.lines.stationMap.StationMapPresenter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import unnamed.LocationSuccess

/** The Plano page: the line diagram of a mode, its stop nearest to the user highlighted; a tap opens a stop. */
class StationMapFragment : BaseLocationFragment<StationMapPresenter>(), StationMapView {

    /**
     * Koin builds the presenter with this fragment as its parameter.
     */
    override val presenter: StationMapPresenter by inject { parametersOf(this) }

    private lateinit var binding: FragmentStationMapBinding
    private val adapter = MapRowAdapter { stop -> presenter.openStopDetail(stop) }
    private var mode: TransportMode = AppSettings.currentMode()
    /**
     * Cleared on each mode change, so a new diagram does not scroll to the previous mode's stop.
     */
    private var nearestStop: StopDetail? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentStationMapBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewsReady() {
        binding.fslRvContainer.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.fslRvContainer.recyclerView.adapter = adapter
        // Only the newly checked button changes the mode; the button being unchecked is ignored.
        binding.modeSelector.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) selectMode(modeOfButton(checkedId))
        }
        // Only the all-modes app has several diagrams to choose from
        if (mode == TransportMode.ALL_MODES_WAY) {
            binding.modeSelectorContainer.visibility = View.VISIBLE
            // This fires the listener above, so the rail diagram loads first; the listener must be
            // added before this call.
            binding.modeSelector.check(R.id.button1)
        } else {
            binding.modeSelectorContainer.visibility = View.GONE
        }
        // Each fix asks for the nearby stops of the mode that is current at that moment.
        startLocation(Observer { state ->
            val location = state.location
            if (state is LocationSuccess && location != null) presenter.loadNearbyStops(mode, location)
        })
    }

    private fun modeOfButton(buttonId: Int): TransportMode = when (buttonId) {
        R.id.button2 -> TransportMode.BILBAO_TRAM
        R.id.button3 -> TransportMode.VITO_TRAM
        R.id.button4 -> TransportMode.FUNI_REINETA
        else -> TransportMode.RAIL_WAY
    }

    private fun selectMode(selected: TransportMode) {
        mode = selected
        nearestStop = null
        presenter.loadStationsByType(selected)
    }

    override fun onStateChanged(model: MapModel) {
        // Looked up in the incoming model; -1 when no nearest stop is known or when it is not in
        // this diagram.
        val index = nearestStop?.let { model.indexOfStop(it) } ?: -1
        adapter.setRows(model)
        binding.fslRvContainer.emptyView.visibility = if (model.mapRows.isEmpty()) View.VISIBLE else View.GONE
        if (index >= 0) binding.fslRvContainer.recyclerView.scrollToPosition(index)
    }

    override fun onNearestStopFound(stop: StopDetail) {
        nearestStop = stop
        val index = adapter.getRows().indexOfStop(stop)
        if (index >= 0) {
            // Rows are rebound and scrolled to only when the stop is in the diagram shown.
            adapter.notifyDataSetChanged()
            binding.fslRvContainer.recyclerView.scrollToPosition(index)
        }
    }

    companion object {
        fun newInstance() = StationMapFragment()
    }
}
