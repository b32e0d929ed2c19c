/*
 * Shows the details of one transfer journey: a header for the main schedule, a route title, the
 * departure time, a summary and a list of stops. The transport mode from the intent extras sets
 * the theme before the base class's onCreate runs. The injected presenter receives this activity
 * as its view. It calls setIntermediateStops once the stop lookup ends, and that call fills every
 * view. Tapping a list item hands the item back to the presenter.
 */
package eus.euskotren.app.features.course.transfer

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.BaseLocationActivity
import app.helpers.ActivityNavigator
import app.helpers.AppSettings
import app.helpers.DateUtils
import app.helpers.TransportMode
import app.helpers.joinWords
import app.transfer.TransferContainer
import app.transfer.TransferItemModel
import app.transfer.TransferModel
import app.transfer2.TransferAdapter
import app.transfer2.TransferStopsListener
import app.transit.Schedule
import app.views.ScheduleHeaderBinder
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textview.MaterialTextView
import eus.euskotren.app.R
import eus.euskotren.app.data.model.IntermediateStopsDTO
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.Locale

class TransferActivity : BaseLocationActivity<TransferPresenter>(), TransferStopsListener {

    override val presenter by inject<TransferPresenter> { parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // If the extra is missing, themeConfig keeps whatever value it already had. A value that
        // is not a TransportMode throws a ClassCastException here.
        intent.extras?.getSerializable(ActivityNavigator.KEY_MODE)?.let {
            themeConfig = it as TransportMode
        }
        // Both theme fields are assigned before super.onCreate, so they are already set when the
        // base class's onCreate runs.
        themeMode = AppSettings.ThemeMode.NORMAL
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer)
    }

    override fun onViewsReady() {
        super.onViewsReady()
        setupToolbar()
    }

    private fun onOpenRouteClicked(transferItem: TransferItemModel) {
        presenter.onTransferItemClicked(transferItem)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        // The non-null assertions hold because setSupportActionBar was called on the line above
        // with the layout's toolbar.
        supportActionBar!!.setHomeActionContentDescription(R.string.back)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back_white)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        findViewById<MaterialToolbar>(R.id.toolbar).setTitleTextColor(
            ContextCompat.getColor(
                this,
                R.color.base_fff
            )
        )
    }

    /**
     * intermediateStopsSchedule is null when the presenter's fetch failed. In that case the
     * header, title, time and summary are still bound, and only the list model gets no stop data.
     */
    override fun setIntermediateStops(
        transfer: TransferContainer,
        intermediateStopsSchedule: Map<Schedule, List<IntermediateStopsDTO>>?
    ) {
        transfer.applyContentDescription(findViewById<ConstraintLayout>(R.id.atContainer))

        ScheduleHeaderBinder.bindSchedule(this, findViewById<ConstraintLayout>(R.id.atContainer), transfer.mainSchedule)
        // The title takes the form "origin - destination". Each name is lowercased in the device
        // locale and then passed through joinWords.
        var routeTitle = transfer.courseInfo.originStation.name.lowercase(Locale.getDefault()).joinWords()
        routeTitle += " - " + transfer.courseInfo.destinationStation.name.lowercase(Locale.getDefault()).joinWords()

        supportActionBar?.title = routeTitle

        findViewById<AppCompatTextView>(R.id.departureTime).text =
            transfer.mainSchedule.stopOriginDate.toString(DateUtils.timePattern())
        findViewById<MaterialTextView>(R.id.transferSummary).text = transfer.buildTransferSummary(this)

        // The list rows are built from the transfer together with the optional per-schedule stop
        // map.
        val adapterModel = TransferModel.buildTransferModels(transfer, intermediateStopsSchedule)

        // Each call sets a new layout manager and adapter, so a repeated call replaces the list
        // rather than appending to it.
        findViewById<RecyclerView>(R.id.stopsList).layoutManager = LinearLayoutManager(this)
        // Row taps reach onOpenRouteClicked, which forwards the tapped item to the presenter.
        findViewById<RecyclerView>(R.id.stopsList).adapter = TransferAdapter(
            this,
            adapterModel,
            ::onOpenRouteClicked
        )
    }
}
