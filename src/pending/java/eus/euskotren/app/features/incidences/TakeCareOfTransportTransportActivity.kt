package eus.euskotren.app.features.incidences

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import eus.euskotren.app.R
import eus.euskotren.app.helpers.ThemeHelper
import eus.euskotren.app.helpers.StationArgs
import base.BaseActivity
import base.IdResources
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import helpers.Analytics
import ui.TypeIncidenceAdapter
import ui.TypeIncidenceSelector
import types.TypeIncidence

class TakeCareOfTransportTransportActivity : BaseActivity<TakeCareOfPresenter>(), TypeIncidenceSelector {
    override val presenter: TakeCareOfPresenter by inject { parametersOf(this) }

    private val spanCount = 3
    private lateinit var adapter: TypeIncidenceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_care_of_transport)
    }

    override fun onInitView() {
        super.onInitView()
        setupToolbar()
        setupGrid()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(this, "Cuida tu tren grid")
    }

    private fun setupGrid() {
        findViewById<RecyclerView>(IdResources.recycler).layoutManager = GridLayoutManager(this, spanCount)
        adapter = TypeIncidenceAdapter(TypeIncidence.all(), this) {typeIncidence ->
            selectType(typeIncidence)
        }
        findViewById<RecyclerView>(IdResources.recycler).adapter = adapter
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(IdResources.toolbar))
        supportActionBar!!.v(false)
        supportActionBar!!.t(true)
        val backButton = IdResources.backButton
        findViewById<AppCompatImageView>(backButton).setImageResource(R.drawable.ic_back_white)
        findViewById<AppCompatImageView>(backButton).contentDescription = getString(R.string.back)
        findViewById<AppCompatImageView>(backButton).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(backButton).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(IdResources.titleText).text = when (ThemeHelper.getTheme()) {
            StationArgs.RAIL_WAY -> getString(R.string.take_care_of_your_railway)
            else -> getString(R.string.take_care_of_your_tram)
        }
    }

    private fun selectType(typeIncidence: TypeIncidence) {
        presenter.onTypeSelected(typeIncidence)
    }

    override fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
