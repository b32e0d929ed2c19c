package eus.euskotren.app.features.push

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.BaseLocationActivity
import app.di.ViewIds
import app.helpers.AppSettings
import helpers.TypeTransport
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

    private val lineGroups: MutableList<Pair<TypeTransport, List<Line>>> = mutableListOf()

    private fun onLineClicked(line: Line, selected: Boolean) {
        presenter.updateLine(line, selected)
        lineGroups.find { it.first == line.type }?.let { presenter.updateTransportMode(it) }
    }

    private fun onTransportModeClicked(type: TypeTransport, enabled: Boolean) {
        presenter.updateLines(lineGroups.first { it.first == type }.second, enabled)
    }

    /***
     * Private methods
     ****************************************************************************/

    private fun getTransportModes(): List<TypeTransport> {
        return TypeTransport.values().asIterable().filter { it != TypeTransport.ALL_MODES_WAY && it != TypeTransport.BUS }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ViewIds.pushConfigRecyclerView).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(ViewIds.pushConfigRecyclerView).setAdapter(adapter)
    }


    /***
     * View Contract
     ****************************************************************************/

    override fun showLines(lines: List<Line>) {
        getTransportModes().forEach { type ->
            lineGroups.add(Pair(type, lines.filter { it.type == type}))
        }

        adapter.setTransports(lineGroups)
    }

    override fun showEmpty() {
        adapter.notifyDataSetChanged()
    }

    /***
     * Android API
     ****************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AppSettings.getThemeRes(themeConfig, themeMode))

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_push_config)
        setSupportActionBar(findViewById<MaterialToolbar>(ViewIds.toolbar))
        supportActionBar?.r(true)
        supportActionBar?.t(true)
        supportActionBar?.y(getString(R.string.notifications))

        setupRecyclerView()
    }

}
