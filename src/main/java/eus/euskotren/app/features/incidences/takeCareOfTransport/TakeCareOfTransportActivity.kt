/*
 * Shows the incidence types as a three-column grid under a toolbar whose title depends on the
 * transport mode. A tapped type goes to the presenter, which opens the report form for it. Setup
 * runs in onViewsReady, after onCreate has set the layout, so the views it looks up already exist.
 * When the presenter learns the report was sent, finishWithResult closes this screen with
 * RESULT_OK so the screen that started it can react.
 */
package eus.euskotren.app.features.incidences.takeCareOfTransport

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import eus.euskotren.app.R
import app.di.BaseLocationActivity
import app.helpers.AppSettings
import app.helpers.TransportMode
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.helpers.logActivityScreen
import incidences.TypeIncidence
import takecare.TakeCareOfTransportContract

class TakeCareOfTransportActivity : BaseLocationActivity<TakeCareOfTransportPresenter>(), TakeCareOfTransportContract {
    /**
     * Koin builds the presenter with this activity passed in as its view.
     */
    override val presenter: TakeCareOfTransportPresenter by inject { parametersOf(this) }

    /**
     * Number of grid columns. The seven incidence types therefore fill rows of 3, 3 and 1.
     */
    private val spanCount = 3
    private lateinit var adapter: TypeIncidenceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_care_of_transport)
    }

    override fun onViewsReady() {
        super.onViewsReady()
        setupToolbar()
        setupGrid()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only on creation, so coming back to the grid counts as
        // another screen view.
        logActivityScreen("Cuida tu tren grid")
    }

    private fun setupGrid() {
        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(this, spanCount)
        // TypeIncidence.all() returns every enum value in declaration order, so the cell order
        // follows the enum.
        adapter = TypeIncidenceAdapter(TypeIncidence.all(), this) {typeIncidence ->
            selectType(typeIncidence)
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The built-in title is turned off because the text is set on the layout's titleText view
        // below.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<AppCompatImageView>(R.id.backButton).setImageResource(R.drawable.ic_back_white)
        findViewById<AppCompatImageView>(R.id.backButton).contentDescription = getString(R.string.back)
        findViewById<AppCompatImageView>(R.id.backButton).visibility = View.VISIBLE
        // The back button only finishes, with no result set, so the caller receives
        // RESULT_CANCELED.
        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener { finish() }
        // The mode from the launching intent takes priority, and the app's current mode is used
        // when there is none. Only RAIL_WAY gets the railway title; every other mode,
        // ALL_MODES_WAY included, gets the tram title.
        findViewById<AppCompatTextView>(R.id.titleText).text = when (intent.getSerializableExtra("TRANSPORT_MODE_SELECTED") as TransportMode? ?: AppSettings.currentMode()) {
            TransportMode.RAIL_WAY -> getString(R.string.take_care_of_your_railway)
            else -> getString(R.string.take_care_of_your_tram)
        }
    }

    private fun selectType(typeIncidence: TypeIncidence) {
        presenter.onTypeSelected(typeIncidence)
    }

    override fun finishWithResult() {
        // The result is set before finish so it is delivered to the screen that started this one
        // for a result.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
