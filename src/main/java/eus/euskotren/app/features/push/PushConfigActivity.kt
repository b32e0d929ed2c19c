/*
 * Lets the user choose which transport modes and lines send push notifications. The presenter
 * delivers lines through showLines, which groups them by mode into lineGroups and hands them to
 * the adapter. Taps on a mode or a line come back through the two click callbacks, which forward
 * the change and the affected group to the presenter.
 */
package eus.euskotren.app.features.push

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.BaseLocationActivity
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.transit2.Line
import com.google.android.material.appbar.MaterialToolbar
import eus.euskotren.app.R
import notifications.ui.NotificationsView
import notifications.ui.TransportAdapter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class PushConfigActivity: BaseLocationActivity<PushConfigPresenter>(), NotificationsView {
    override val presenter: PushConfigPresenter by inject { parametersOf(this) }

    private val adapter by lazy { TransportAdapter(this, ::onTransportModeClicked, ::onLineClicked) }

    /**
     * Holds one pair per shown mode, in enum order, each with that mode's lines. A mode with no
     * lines still gets an empty group.
     */
    private val lineGroups: MutableList<Pair<TransportMode, List<Line>>> = mutableListOf()

    private fun onLineClicked(line: Line, selected: Boolean) {
        presenter.updateLine(line, selected)
        // After a line changes, its mode's group is reported. If no group has that mode, nothing
        // is reported.
        lineGroups.find { it.first == line.mode }?.let { presenter.onTransportUpdated(it) }
    }

    private fun onTransportModeClicked(type: TransportMode, enabled: Boolean) {
        // first throws when no group has the mode, so this relies on showLines having filled
        // lineGroups.
        presenter.updateLines(lineGroups.first { it.first == type }.second, enabled)
    }

    /***
     * Private methods
     ****************************************************************************/

    private fun getTransportModes(): List<TransportMode> {
        // BUS and ALL_MODES_WAY are left out, so no group or row is built for them.
        return TransportMode.values().asIterable().filter { it != TransportMode.ALL_MODES_WAY && it != TransportMode.BUS }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.pushConfigRecyclerView).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.pushConfigRecyclerView).setAdapter(adapter)
    }


    /***
     * View Contract
     ****************************************************************************/

    override fun showLines(lines: List<Line>) {
        getTransportModes().forEach { type ->
            lineGroups.add(Pair(type, lines.filter { it.mode == type}))
        }

        adapter.transports = lineGroups
        adapter.notifyDataSetChanged()
    }

    /**
     * This only redraws the list and leaves the adapter's data unchanged.
     */
    override fun showEmpty() {
        adapter.notifyDataSetChanged()
    }

    /***
     * Android API
     ****************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so the inflated views use it.
        setTheme(AppSettings.TransportModesDefaults.themeFor(themeConfig, themeMode))

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_push_config)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.notifications)

        setupRecyclerView()
    }

}
