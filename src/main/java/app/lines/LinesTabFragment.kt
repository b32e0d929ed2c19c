/*
 * Shows the lines as a vertical list and sends a tapped line to the presenter. The presenter sends
 * lines back through showLines, which replaces the adapter's contents. The recycler is wired in
 * onViewsReady, once the base class has views for requireView to return.
 */
package app.lines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.BaseLocationFragment
import app.map.LineAdapter
import app.transit2.Line
import eus.euskotren.app.R
import eus.euskotren.app.features.lines.linesTab.LinesTabPresenter
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class LinesTabFragment : BaseLocationFragment<LinesTabPresenter>(), LinesView {

    /**
     * Koin builds the presenter with this fragment as its parameter, so the presenter can call
     * showLines back.
     */
    override val presenter: LinesTabPresenter by inject { parametersOf(this) }

    /**
     * Lazy, so requireContext runs only on first use, after the fragment is attached.
     */
    private val adapter by lazy { LineAdapter(requireContext()) { item -> selectLine(item) } }

    private fun selectLine(line: Line) {
        presenter.selectLine(line)
    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onViewsReady() {
        super.onViewsReady()
        setupRecycler()
    }

    override fun showLines(lines: List<Line>) {
        // toMutableList hands the adapter a new list rather than the caller's.
        adapter.setLines(lines.toMutableList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_rv, container, false)

}
