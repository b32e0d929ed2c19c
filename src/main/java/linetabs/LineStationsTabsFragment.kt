/*
 * Shows one line's stops by placing a StationsListFragment for that line in its container. The
 * line name above is shown only when the line came from the mode. The presenter calls showLine;
 * newInstance stores the given line in the arguments under lineParams.
 */
package linetabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.di.BaseLocationFragment
import app.stations.StationsListFragment
import app.transit2.Line
import eus.euskotren.app.R
import eus.euskotren.app.features.lines.lineStations.LineStationsTabsPresenter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/** The stops of one line: the given line's, else the mode's only line's (its name then shown above). */
open class LineStationsTabsFragment : BaseLocationFragment<LineStationsTabsPresenter>(), LineStationsModel {

    /**
     * Koin builds the presenter with this fragment passed in as its view.
     */
    override val presenter: LineStationsTabsPresenter by inject { parametersOf(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_line_stations_tabs, container, false)

    /**
     * requireView throws when there is no view, so showLine may only be called between
     * onCreateView and the view's destruction.
     */
    override fun showLine(line: Line, fromMode: Boolean) {
        requireView().findViewById<AppCompatTextView>(R.id.lineStationsTitle).apply {
            text = line.name
            visibility = if (fromMode) View.VISIBLE else View.GONE
        }
        // replace removes any list shown before, so calling showLine again with another line swaps
        // the list instead of stacking a second one.
        childFragmentManager.beginTransaction()
            .replace(R.id.lineStationsContainer, StationsListFragment.newInstance(line))
            .commit()
    }

    companion object {
        /**
         * The line is stored as a Serializable in the arguments, so it is kept when the system
         * recreates the fragment.
         */
        fun newInstance(line: Line) = LineStationsTabsFragment().also {
            it.arguments = Bundle().also { args -> args.putSerializable("lineParams", line) }
        }
    }
}
