/*
 * Screen that lists bus lines and forwards taps to its presenter. Once the view exists, the
 * fragment attaches the adapter and asks the presenter to load the lines. The presenter answers
 * through showBusLines, and a tapped row's url goes back to the presenter's openUrl.
 */
package busLines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.BaseLocationFragment
import app.transit2.BusLineItem
import eus.euskotren.app.R
import eus.euskotren.app.features.bus.BusLinesPresenter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class BusLinesFragment : BaseLocationFragment<BusLinesPresenter>(), BusLinesContract {

    /**
     * Koin builds the presenter with this fragment as a parameter, which lets the presenter call
     * showBusLines back.
     */
    override val presenter: BusLinesPresenter by inject { parametersOf(this) }

    /**
     * Created on first use, so setupRecyclerView and showBusLines work on the same adapter
     * instance.
     */
    private val adapter: BusLinesAdapter by lazy {
        BusLinesAdapter(::onClickBusLine)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_bus_lines, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached to the RecyclerView before loading starts, so lines delivered by
        // loadBusLines go into the adapter the list is already showing.
        setupRecyclerView()
        presenter.loadBusLines()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showBusLines(busLines: List<BusLineItem>) {
        // toMutableList copies the list, so later changes to the presenter's list do not reach the
        // adapter.
        adapter.busLines = busLines.toMutableList()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerBusLines).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerBusLines).adapter = adapter
    }

    private fun onClickBusLine(url: String) {
        presenter.openUrl(url)
    }
}
