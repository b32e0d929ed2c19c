package eus.euskotren.app.features.course.courseDetail

import ag.h0
import android.content.ComponentCallbacks
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.BaseLocationActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import coursedetail.CourseDetailAdapter
import coursedetail.CourseDetailView
import coursedetail.RatesAdapter
import eus.euskotren.app.R
import app.helpers.ActivityNavigator
import app.helpers.AnalyticsTracker
import app.helpers.AppSettings
import app.helpers.DateUtils
import app.helpers.TransportMode
import helpers.logActivityScreen
import java.util.Locale
import kotlinx.android.synthetic.main.activity_course_detail.*
import kotlinx.android.synthetic.main.bottom_sheet_rate.view.*
import kotlinx.android.synthetic.main.layout_snackbar.view.*
import org.joda.time.DateTime
import app.transit.Rate
import saved.SavedType
import app.transit2.StopDetail
import app.transfer.TransferContainer

class CourseDetailActivity : BaseLocationActivity<CourseDetailPresenter>(), CourseDetailView {
    private val presenterLazy: Lazy<CourseDetailPresenter> =
        lazy(PresenterProvider(this, null) { jh.b.b(this) })

    override val presenter: CourseDetailPresenter
        get() = presenterLazy.value

    private var ratesAdapter = RatesAdapter(this)
    lateinit var ratesBottomSheetDialog: BottomSheetDialog
    lateinit var courseDetailAdapter: CourseDetailAdapter
    private var snackbar: Snackbar? = null
    private var menu: Menu? = null
    private fun onScheduleClicked(transfer: TransferContainer) = selectSchedule(transfer)
    private fun onRetrySchedules() = loadNextSchedules()

    private fun setupSchedules() {
        acd_rv_next_schedules.layoutManager = LinearLayoutManager(this)
        courseDetailAdapter = CourseDetailAdapter(this, ::onScheduleClicked, ::onRetrySchedules, acd_rv_next_schedules)
        acd_rv_next_schedules.adapter = courseDetailAdapter
        courseDetailAdapter.load()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.v(R.string.back)
        supportActionBar!!.r(true)
        supportActionBar!!.w(R.drawable.ic_back_white)
        supportActionBar!!.u(true)
    }

    private fun setupAccessibility() {
        val originStationTextView: AppCompatTextView = findViewById(R.id.acd_origin_station_text)
        val destinationStationTextView: AppCompatTextView = findViewById(R.id.acd_destination_station_text)

        ViewCompat.setAccessibilityDelegate(courseConstraintLayout, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val contentDescription = getString(
                    R.string.course_content_description,
                    originStationTextView.text.toString().lowercase(
                        Locale.ROOT
                    ),
                    destinationStationTextView.text.toString().lowercase(Locale.ROOT)
                )
                info.v0(contentDescription)
            }
        })
    }

    private fun setupListeners() {
        closeAppCompatImageView.setOnClickListener { presenter.resetDetails() }
        ratesLinearLayout.setOnClickListener { showRates() }
    }

    private fun showRates() {
        ratesBottomSheetDialog.show()
        logActivityScreen("Tarifas")
    }

    private fun loadNextSchedules() {
        presenter.advanceToNextDay()
    }

    private fun selectSchedule(transfer: TransferContainer) {
        presenter.onTransferClicked(transfer)
    }

    private fun trackEvent(id: String) {
        AnalyticsTracker.logLineView(this, id)
    }

    private fun trackScreen(id: String) {
        AnalyticsTracker.logStopView(this, id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        (intent.extras?.getSerializable(ActivityNavigator.transportModeKey))?.let {
            setThemeConfig(it as TransportMode)
        }
        setThemeMode(AppSettings.ThemeMode.NORMAL)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_course_detail_activity, menu)
        this.menu = menu!!
        presenter.loadFavouriteState()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.mcda_favourite -> presenter.toggleFavourite(themeConfig)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        logActivityScreen("Resultado horarios")
    }

    override fun showRatesUnavailable() {
        ratesBottomSheetDialog = BottomSheetDialog(this)
        ratesBottomSheetDialog.hide()

        val bottomSheetRatesLayout =
            View.inflate(context, R.layout.bottom_sheet_rate, null)
        bottomSheetRatesLayout.bottomSheetRatesRecyclerView.visibility = GONE
        bottomSheetRatesLayout.bottomSheetRatesTextView.visibility = VISIBLE
        ratesBottomSheetDialog.setContentView(bottomSheetRatesLayout)
    }

    override fun showStations(originStation: StopDetail, destinationStation: StopDetail) {
        originStationTextView.text = originStation.name
        destinationStationTextView.text = destinationStation.name

        trackScreen(originStation.name)
        trackScreen(destinationStation.name)

        setupAccessibility()
    }

    override fun onViewsReady() {
        super.onViewsReady()
        presenter.setTransportType(themeConfig)

        setupToolbar()
        setupSchedules()
        setupListeners()
    }

    override fun showDate(date: DateTime) {
        supportActionBar?.y(date.toString(DateUtils.patternScheduleDateSubtitle))
    }

    override fun setFavourite(isFavourite: Boolean) {
        menu?.findItem(R.id.mcda_favourite)?.setIcon(
            when (isFavourite) {
                true -> R.drawable.ic_star_on
                false -> R.drawable.ic_star_off
            }
        )
        menu?.findItem(R.id.mcda_favourite)?.contentDescription =
            getString(if (isFavourite) R.string.delete_favourite else R.string.save_as_favorite)
    }

    override fun showSavedSnackbar(isSaved: Boolean, type: SavedType) {
        val view: View = findViewById(android.R.id.content)
        snackbar?.v()

        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
        val snackbarLayout = snackbar!!.F() as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(R.layout.layout_snackbar, null)

        val text = when (type) {
            SavedType.FAVOURITE -> if (isSaved) getString(R.string.snackbar_fav_added)
                    else getString(R.string.snackbar_fav_deleted)
            SavedType.PLAN -> if (isSaved) getString(R.string.snackbar_plan_added)
                    else getString(R.string.snackbar_plan_deleted)
            else -> ""
        }

        snackView.snakbarText.text = text
        snackbarLayout.addView(snackView, 0)

        snackbar!!.R()
    }

    override fun showSchedules(schedules: List<TransferContainer>) {
        courseDetailAdapter.setItems(schedules.h0())

        courseProgressBar.visibility = GONE
    }

    override fun hideSchedules() {
        courseDetailAdapter.hide()
    }

    override fun clearSchedules() {
        courseDetailAdapter.clear()
    }

    override fun onLineSelected(lineName: String) {
        trackEvent(lineName)
    }

    override fun showRatesSheet() {
        ratesBottomSheetDialog = BottomSheetDialog(this)
        ratesBottomSheetDialog.hide()

        val bottomSheetRatesLayout =
            View.inflate(context, R.layout.bottom_sheet_rate, null)
        bottomSheetRatesLayout.bottomSheetRatesRecyclerView.visibility = VISIBLE
        bottomSheetRatesLayout.bottomSheetRatesTextView.visibility = GONE

        bottomSheetRatesLayout.bottomSheetRatesRecyclerView.layoutManager =
            LinearLayoutManager(this)
        bottomSheetRatesLayout.bottomSheetRatesRecyclerView.adapter = ratesAdapter

        ratesBottomSheetDialog.setContentView(bottomSheetRatesLayout)
    }


    override fun showRatesList(rates: List<Rate>) {
        ratesAdapter.setRates(rates.h0())
    }

    override fun showLoading() {
        courseProgressBar.visibility = VISIBLE
    }

    override fun notifyRatesChanged(success: Boolean) {
        (acd_rv_next_schedules.adapter as CourseDetailAdapter).refresh()
    }

    // Resolves the presenter from the dependency container, passing this activity as parameter
    class PresenterProvider(private val callbacks: ComponentCallbacks, private val qualifier: kh.a?, private val parameters: (() -> jh.a)) : () -> CourseDetailPresenter {
        override fun invoke(): CourseDetailPresenter = bh.a.a(callbacks).c().e(CourseDetailPresenter::class, qualifier, parameters)
    }
}
