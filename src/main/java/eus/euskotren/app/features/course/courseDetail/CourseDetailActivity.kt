/*
 * Shows a course between two stations: the station names, a list of upcoming schedules, a rates
 * bottom sheet, and favourite and alert items in the toolbar menu. The injected presenter drives
 * the screen by calling the view methods here, such as showStations, showSchedules, showRatesList
 * and setFavouriteIcon. User actions go back to the presenter: row taps, loading the next day,
 * menu items and the close button. onCreate reads the transport mode before the base class runs.
 * onViewsReady then passes that mode to the presenter and builds the toolbar, schedule list,
 * listeners and rates sheet, in that order.
 */
package eus.euskotren.app.features.course.courseDetail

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
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import android.widget.ProgressBar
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
import app.helpers.logActivityScreen
import java.util.Locale
import org.joda.time.DateTime
import app.transit.Rate
import app.saved.model.SavedFavoriteType
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.transit2.StopDetail
import app.transfer.TransferContainer

class CourseDetailActivity : BaseLocationActivity<CourseDetailPresenter>(), CourseDetailView {
    /**
     * Koin creates the presenter on first access, passing this activity as its parameter.
     */
    override val presenter: CourseDetailPresenter by inject { parametersOf(this) }

    /**
     * The one adapter instance is attached by showRatesSheet and filled by showRatesList.
     */
    private var ratesAdapter = RatesAdapter(this)
    /**
     * findViewById runs again on each access, so these getters work only after setContentView in
     * onCreate.
     */
    private val acd_rv_next_schedules get() = findViewById<RecyclerView>(R.id.acd_rv_next_schedules)
    private val courseProgressBar get() = findViewById<ProgressBar>(R.id.courseProgressBar)
    /**
     * Assigned by showRatesSheet and replaced by showRatesUnavailable; showRates before either has
     * run throws UninitializedPropertyAccessException.
     */
    lateinit var ratesBottomSheetDialog: BottomSheetDialog
    /**
     * Assigned in setupSchedules, so showSchedules, hideSchedules and clearSchedules need
     * onViewsReady to have run first.
     */
    lateinit var courseDetailAdapter: CourseDetailAdapter
    private var snackbar: Snackbar? = null
    /**
     * Stays null until onCreateOptionsMenu runs, so setFavouriteIcon and setAlertVisible do
     * nothing before then.
     */
    private var menu: Menu? = null

    private fun setupSchedules() {
        acd_rv_next_schedules.layoutManager = LinearLayoutManager(this)
        // Row taps reach selectSchedule, and the adapter's request for more rows reaches
        // loadNextSchedules, which moves the presenter to the next day.
        courseDetailAdapter = CourseDetailAdapter(this, ::selectSchedule, ::loadNextSchedules, acd_rv_next_schedules)
        acd_rv_next_schedules.adapter = courseDetailAdapter
        // load is called only after the adapter is attached to the list.
        courseDetailAdapter.load()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // setSupportActionBar with the toolbar on the line above is what makes supportActionBar
        // non-null here.
        supportActionBar!!.setHomeActionContentDescription(R.string.back)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back_white)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
    }

    /**
     * showStations calls this each time, so a new delegate replaces the old one. The station texts
     * are read when node info is built, so the description follows the current names.
     */
    private fun setupAccessibility() {
        val originStationTextView: AppCompatTextView = findViewById(R.id.acd_origin_station_text)
        val destinationStationTextView: AppCompatTextView = findViewById(R.id.acd_destination_station_text)

        ViewCompat.setAccessibilityDelegate(findViewById(R.id.courseConstraintLayout), object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val contentDescription = getString(
                    R.string.course_content_description,
                    originStationTextView.text.toString().lowercase(
                        Locale.ROOT
                    ),
                    destinationStationTextView.text.toString().lowercase(Locale.ROOT)
                )
                info.contentDescription = contentDescription
            }
        })
    }

    private fun setupListeners() {
        // The close icon only tells the presenter to reset its details; the activity stays open.
        findViewById<AppCompatImageView>(R.id.closeAppCompatImageView).setOnClickListener { presenter.resetDetails() }
        findViewById<View>(R.id.ratesLinearLayout).setOnClickListener { showRates() }
    }

    private fun showRates() {
        ratesBottomSheetDialog.show()
        // The screen is logged on every opening of the sheet, not just the first.
        logActivityScreen("Tarifas")
    }

    private fun loadNextSchedules() {
        presenter.advanceToNextDay()
    }

    private fun selectSchedule(transfer: TransferContainer) {
        presenter.onTransferClicked(transfer)
    }

    private fun trackLineView(id: String) {
        AnalyticsTracker.logLineView(this, id)
    }

    private fun trackStopView(id: String) {
        AnalyticsTracker.logStopView(this, id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        (intent.extras?.getSerializable(ActivityNavigator.KEY_MODE))?.let {
            // The cast throws ClassCastException if the extra is not a TransportMode; with no
            // extra, themeConfig keeps its earlier value.
            themeConfig = it as TransportMode
        }
        themeMode = AppSettings.ThemeMode.NORMAL
        // Both theme fields are set before super.onCreate, so the base class already has them
        // during its own onCreate.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_course_detail_activity, menu)
        // The menu is stored before loadFavouriteState, so the icon update that follows has an
        // item to change.
        this.menu = menu!!
        presenter.loadFavouriteState()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // The current transport mode is passed along with the toggle. Every item returns true,
            // so super is never consulted.
            R.id.mcda_favourite -> presenter.toggleFavourite(themeConfig)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        logActivityScreen("Resultado horarios")
    }

    fun showRatesUnavailable() {
        // A new dialog replaces the one from showRatesSheet. Its list is hidden and its message
        // text is shown instead.
        ratesBottomSheetDialog = BottomSheetDialog(this)
        ratesBottomSheetDialog.hide()

        val bottomSheetRatesLayout =
            View.inflate(this, R.layout.bottom_sheet_rate, null)
        bottomSheetRatesLayout.findViewById<View>(R.id.bottomSheetRatesRecyclerView).visibility = GONE
        bottomSheetRatesLayout.findViewById<View>(R.id.bottomSheetRatesTextView).visibility = VISIBLE
        ratesBottomSheetDialog.setContentView(bottomSheetRatesLayout)
    }

    override fun showStations(originStation: StopDetail, destinationStation: StopDetail) {
        findViewById<AppCompatTextView>(R.id.acd_origin_station_text).text = originStation.name
        findViewById<AppCompatTextView>(R.id.acd_destination_station_text).text = destinationStation.name

        // The station names serve as the stop ids in analytics.
        trackStopView(originStation.name)
        trackStopView(destinationStation.name)

        setupAccessibility()
    }

    override fun onViewsReady() {
        super.onViewsReady()
        // The presenter gets the transport mode before any view setup runs.
        presenter.setTransportType(themeConfig)

        setupToolbar()
        setupSchedules()
        setupListeners()
        // This runs last, so ratesBottomSheetDialog is initialized once onViewsReady has finished.
        showRatesSheet()
    }

    override fun showDate(date: DateTime) {
        // The subtitle is the date pattern and the time pattern joined by one space, so both the
        // day and the time show.
        supportActionBar?.setSubtitle(date.toString(DateUtils.datePattern() + " " + DateUtils.timePattern()))
    }

    override fun setFavouriteIcon(isFavourite: Boolean) {
        // Both the icon and the spoken description follow isFavourite, so screen readers say the
        // action the tap will do.
        menu?.findItem(R.id.mcda_favourite)?.setIcon(
            when (isFavourite) {
                true -> R.drawable.ic_star_on
                false -> R.drawable.ic_star_off
            }
        )
        menu?.findItem(R.id.mcda_favourite)?.contentDescription =
            getString(if (isFavourite) R.string.delete_favourite else R.string.save_as_favorite)
    }

    override fun showSavedSnackbar(isSaved: Boolean, type: SavedFavoriteType) {
        val view: View = findViewById(android.R.id.content)
        // Any previous snackbar is dismissed, so only one shows at a time.
        snackbar?.dismiss()

        // The snackbar is made with empty text, and a custom layout is put at index 0 of its
        // layout to carry the message.
        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
        val snackbarLayout = snackbar!!.view as Snackbar.SnackbarLayout
        val snackView = layoutInflater.inflate(R.layout.layout_snackbar, null)

        val text = when (type) {
            SavedFavoriteType.FAVOURITE -> if (isSaved) getString(R.string.snackbar_fav_added)
                    else getString(R.string.snackbar_fav_deleted)
            SavedFavoriteType.PLAN -> if (isSaved) getString(R.string.snackbar_plan_added)
                    else getString(R.string.snackbar_plan_deleted)
            else -> ""
        }

        snackView.findViewById<AppCompatTextView>(R.id.snackbarText).text = text
        snackbarLayout.addView(snackView, 0)

        snackbar!!.show()
    }

    override fun showSchedules(schedules: List<TransferContainer>) {
        courseDetailAdapter.setItems(schedules)

        // The progress bar is hidden only after the new items are in the adapter.
        courseProgressBar.visibility = GONE
    }

    override fun hideSchedules() {
        courseDetailAdapter.hide()
    }

    fun clearSchedules() {
        courseDetailAdapter.clear()
    }

    override fun onLineSelected(lineName: String) {
        trackLineView(lineName)
    }

    fun showRatesSheet() {
        ratesBottomSheetDialog = BottomSheetDialog(this)
        ratesBottomSheetDialog.hide()

        val bottomSheetRatesLayout =
            View.inflate(this, R.layout.bottom_sheet_rate, null)
        bottomSheetRatesLayout.findViewById<View>(R.id.bottomSheetRatesRecyclerView).visibility = VISIBLE
        bottomSheetRatesLayout.findViewById<View>(R.id.bottomSheetRatesTextView).visibility = GONE

        bottomSheetRatesLayout.findViewById<RecyclerView>(R.id.bottomSheetRatesRecyclerView).layoutManager =
            LinearLayoutManager(this)
        bottomSheetRatesLayout.findViewById<RecyclerView>(R.id.bottomSheetRatesRecyclerView).adapter = ratesAdapter

        ratesBottomSheetDialog.setContentView(bottomSheetRatesLayout)
    }


    override fun showRatesList(rates: List<Rate>) {
        // An empty list swaps the sheet for the unavailable message; a non-empty list fills the
        // existing adapter.
        if (rates.isEmpty()) showRatesUnavailable() else ratesAdapter.setRates(rates)
    }

    override fun showLoading() {
        courseProgressBar.visibility = VISIBLE
    }

    fun notifyRatesChanged(success: Boolean) {
        (acd_rv_next_schedules.adapter as CourseDetailAdapter).refresh()
    }

    override fun hideProgress() {
        courseProgressBar.visibility = GONE
    }

    override fun showNoSchedules() {
        // With no schedules, the list is cleared and loading ends, so no rows from an earlier
        // result remain.
        clearSchedules()
        courseProgressBar.visibility = GONE
    }

    override fun showTransferInfo() {
        findViewById<View>(R.id.transferInfo).visibility = VISIBLE
    }

    override fun hideTransferInfo() {
        findViewById<View>(R.id.transferInfo).visibility = GONE
    }

    override fun setAlertVisible(visible: Boolean) {
        // While the menu is null, the alert item's visibility is not changed.
        menu?.findItem(R.id.mcda_alert)?.isVisible = visible
    }
}
