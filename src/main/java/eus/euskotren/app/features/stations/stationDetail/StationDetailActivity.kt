/*
 * Shows one stop's header, correspondences, alerts and next departures as the StationDetailView
 * for an injected StationDetailPresenter. The presenter receives this activity and pushes data
 * back through the overridden show and update methods. onCreate reads an optional transport mode
 * to set the theme and the adapter's colours before super runs. onViewsReady then attaches the
 * departures list, toolbar, close icon and pull-to-refresh, and passes the mode to the presenter.
 * The favourite star only exists once the options menu is inflated, so its state is requested from
 * there. Menu items, the alert button and the green-route button all forward to presenter actions.
 */
package eus.euskotren.app.features.stations.stationDetail

import app.lists.StationDetailAdapter
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import app.transit.NextDeparture
import app.di.BaseLocationActivity
import eus.euskotren.app.R
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import app.transit2.Line
import app.transit2.StopDetail
import app.helpers.ActivityNavigator
import app.helpers.AnalyticsTracker
import app.helpers.TransportMode
import app.helpers.logActivityScreen
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import stationdetail.StationDetailView

class StationDetailActivity : BaseLocationActivity<StationDetailPresenter>(), StationDetailView {

    override val presenter: StationDetailPresenter by inject { parametersOf(this) }

    /**
     * Built lazily on first access, which can come from onCreate, before any layout exists, when a
     * mode extra is present.
     */
    val adapter: StationDetailAdapter by lazy {
        StationDetailAdapter(false)
    }

    /**
     * Kept so a new favourite message can dismiss the one still showing instead of stacking on top
     * of it.
     */
    private var snackbar: Snackbar? = null

    override fun showStopDetail(stopDetail: StopDetail) {
        //Toolbar
        findViewById<AppCompatTextView>(R.id.stopNameText).text = stopDetail.name
        findViewById<AppCompatTextView>(R.id.stopAddressText).text = stopDetail.address

        logStopView(stopDetail.name)

        //Iconos correspondencias
        stopDetail.typeCorrespondence.forEachIndexed { index, _ ->
            when (index) {
                0 -> {
                    findViewById<Chip>(R.id.asd_correspondence_1).bindCorrespondence(stopDetail.typeCorrespondence[index])
                }
                1 -> {
                    findViewById<Chip>(R.id.asd_correspondence_2).bindCorrespondence(stopDetail.typeCorrespondence[index])
                }
                2 -> {
                    findViewById<Chip>(R.id.asd_correspondence_3).bindCorrespondence(stopDetail.typeCorrespondence[index])
                }
            }
        }

        //RecyclerView
        adapter.mode = stopDetail.mode

        applyLineBackground(stopDetail)
    }

    private fun applyLineBackground(stop: StopDetail) {
        findViewById<ConstraintLayout>(R.id.stopHeaderLayout).setBackgroundColor(ContextCompat.getColor(this, TransportMode.colorRes(stop.mode)))
    }

    private fun Chip.bindCorrespondence(correspondenceType: StopDetail.CorrespondenceType) {
        visibility = View.VISIBLE
        setText(correspondenceType.labelRes)
        setChipIconResource(correspondenceType.iconRes)
    }

    private fun logStopView(stopName: String){
        AnalyticsTracker.logStopView(this, stopName)
    }

    /**
     * The description is set only while the icon is visible. setupToolbar makes it visible just
     * before this runs in onViewsReady, so on that path it always gets the label.
     */
    private fun setCloseIconDescription(){
        if (findViewById<AppCompatImageView>(R.id.toolbarCloseIcon).visibility == View.VISIBLE) {
            findViewById<AppCompatImageView>(R.id.toolbarCloseIcon).contentDescription = getString(R.string.close)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.stopDetailToolbar))
        findViewById<AppCompatImageView>(R.id.toolbarCloseIcon).setImageResource(R.drawable.ic_close_white)
        findViewById<AppCompatImageView>(R.id.toolbarCloseIcon).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.toolbarCloseIcon).setOnClickListener(::onCloseClicked)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun setupRefresh(){
        findViewById<SwipeRefreshLayout>(R.id.stopDetailRefresh).setOnRefreshListener(::onRefresh)
    }

    /**
     * Asks the presenter to read its arguments again, which drives the view callbacks once more.
     * The spinner is stopped at once rather than when new data arrives.
     */
    private fun onRefresh(){
        presenter.readArguments()
        findViewById<SwipeRefreshLayout>(R.id.stopDetailRefresh).isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The mode extra is optional. When it is absent, themeConfig and the adapter's mode are
        // left as they are until showStopDetail sets the adapter's mode.
        val mode = intent.extras?.getSerializable(ActivityNavigator.KEY_MODE) as TransportMode?
        if (mode != null) {
            themeConfig = mode
            adapter.mode = mode
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station_detail)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.stop_detail_activity, menu)
        super.onCreateOptionsMenu(menu)

        // The favourite item exists only after inflation, so the presenter is asked here. Its
        // answer reaches setFavourite, which looks the item up on the toolbar's menu.
        presenter.loadFavourite()

        return true
    }

    override fun setFavourite(isFavourite: Boolean) {
        val drawableStar = if (isFavourite) R.drawable.ic_star_on else R.drawable.ic_star_off
        findViewById<MaterialToolbar>(R.id.stopDetailToolbar).menu.findItem(R.id.mcda_favourite).icon = ContextCompat.getDrawable(this, drawableStar)
    }

    /**
     * Every item id, including unknown ones, returns true, so the event is always reported as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mcda_location -> presenter.onMapClicked()
            R.id.mcda_favourite -> presenter.onFavouriteClicked()
            R.id.mcda_call -> presenter.onInfoClicked()
        }
        return true
    }

    override fun showNextDepartures(dataResponse: List<NextDeparture>) {
        adapter.setDepartures(dataResponse.toMutableList())
    }

    override fun onViewsReady() {
        findViewById<RecyclerView>(R.id.departuresList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.departuresList).adapter = adapter

        setupToolbar()

        setCloseIconDescription()

        // Sends the mode chosen in onCreate to the presenter once the views are wired.
        presenter.updateTypeTransport(themeConfig)

        setupRefresh()
    }

    override fun onResume() {
        super.onResume()
        logActivityScreen("Detalle parada")
    }

    /**
     * Any earlier snackbar is dismissed first. The new one is made with blank text, and a custom
     * layout holding the added or removed message is inserted at index 0 of the snackbar's own
     * layout.
     */
    override fun showFavouriteSnackbar(isAdded: Boolean) {
        val view: View = findViewById(android.R.id.content)
        snackbar?.dismiss()
        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
        val layout = snackbar!!.view as Snackbar.SnackbarLayout
        val snackview = layoutInflater.inflate(R.layout.layout_snackbar, null)
        val text: String? = if (isAdded) getString(R.string.snackbar_station_fav_added) else getString(R.string.snackbar_station_fav_deleted)
        snackview.findViewById<AppCompatTextView>(R.id.snackbarText).text = text
        layout.addView(snackview, 0)
        snackbar!!.show()
    }

    override fun showLine(line: Line) {
        findViewById<AppCompatTextView>(R.id.stopLineText).text = line.name
        findViewById<AppCompatTextView>(R.id.stopLineText).visibility = View.VISIBLE
    }

    override fun showGreenRoute(greenRouteDTO: GreenRouteDTO) {
        findViewById<LinearLayout>(R.id.greenRouteButton).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.greenRouteButton).setOnClickListener { onGreenRouteClicked(greenRouteDTO, it) }
    }

    /**
     * The listener is always attached, and the button is only ever hidden here, never shown. When
     * showAlertView is true, it keeps its layout visibility. The tint follows the stop's mode
     * either way.
     */
    override fun updateStopAlert(showAlertView: Boolean, stopDetail: StopDetail){
        findViewById<LinearLayout>(R.id.stopAlertButton).setOnClickListener(::onStopAlertClicked)
        if(!showAlertView) findViewById<LinearLayout>(R.id.stopAlertButton).visibility = View.GONE
        findViewById<LinearLayout>(R.id.stopAlertButton).backgroundTintList =  ColorStateList.valueOf(ContextCompat.getColor(this, TransportMode.colorRes(stopDetail.mode)))
    }


    /**
     * The panel is shown and filled only for a special schedule, with the line code put into the
     * template (null when there is no line). The tint is applied in both cases.
     */
    override fun showSpecialSchedule(isSpecialSchedule: Boolean, stopDetail: StopDetail, line: Line?) {
        if(isSpecialSchedule) {
            findViewById<LinearLayout>(R.id.specialScheduleLayout).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.specialScheduleText).text = getString(R.string.special_schedule_night, line?.code)
        }
        findViewById<LinearLayout>(R.id.specialScheduleLayout).backgroundTintList =  ColorStateList.valueOf(ContextCompat.getColor(this, TransportMode.colorRes(stopDetail.mode)))
    }

    private fun onStopAlertClicked(view: View) {
        presenter.onAccessibilityClicked()
    }

    private fun onGreenRouteClicked(greenRoute: GreenRouteDTO, view: View) {
        presenter.navigateToRoute(greenRoute)
    }
}
