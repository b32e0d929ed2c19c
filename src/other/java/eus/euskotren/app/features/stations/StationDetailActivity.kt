/*
 * Station detail screen that acts as the view for a StationDetailPresenter. Koin injects the
 * presenter with this activity as its parameter. onCreate reads StationArgs from the intent
 * extras. setupViews attaches the transport list and toolbar, then passes those args to the
 * presenter. The presenter calls back through the contract methods to fill the name, commerce
 * text, correspondences, line, accessibility state, transport list and favourite icon. Menu
 * actions and the accessibility row only forward to the presenter. Favourite changes are confirmed
 * with a custom snackbar.
 */
package eus.euskotren.app.features.stations

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import eus.euskotren.app.R
import eus.euskotren.app.helpers.StationArgs
import fa.BaseActivity
import fa.IdResources
import hd.CollectionsUtil
import la.TransportInfo
import lb.StationDetailContract
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import pa.Line
import pa.Station
import sb.StationAdapter
import tb.NavigatorHelper
import tb.analytics

class StationDetailActivity : BaseActivity<StationDetailPresenter>(), StationDetailContract {

    /**
     * Keeps the last snackbar so a new favourite message can dismiss it first instead of stacking.
     */
    private var snackbar: Snackbar? = null
    /**
     * Resolved lazily on first access; parametersOf(this) hands this activity to the presenter's
     * definition as its view.
     */
    override val presenter: StationDetailPresenter by inject {
        parametersOf(this)
    }

    /**
     * One instance is attached to the RecyclerView in setupViews and refilled by
     * showStopDetailInfo.
     */
    val adapter: StationAdapter by lazy {
        StationAdapter(false)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<MaterialToolbar>(IdResources.stop_detail_toolbar))
        findViewById<AppCompatImageView>(IdResources.toolbar_btnClose).apply {
            setImageResource(R.drawable.ic_close_white)
            visibility = View.VISIBLE
            setOnClickListener { finish() }
        }
        // Relies on setSupportActionBar above having installed the toolbar; the !! throws
        // otherwise.
        supportActionBar!!.setDisplayShowCustomEnabled(true)
    }

    private fun bindCorrespondence(chip: Chip, correspondence: Station.Correspondence) {
        chip.apply {
            visibility = View.VISIBLE
            text = correspondence.name
            setChipIconResource(correspondence.iconRes)
        }
    }

    /**
     * Sets the description only while the button is visible; setupViews calls setupToolbar first,
     * which makes it visible.
     */
    private fun updateCloseDescription() {
        findViewById<AppCompatImageView>(IdResources.toolbar_btnClose).apply {
            if (visibility == View.VISIBLE) {
                contentDescription = getString(R.string.close)
            }
        }
    }

    /**
     * The favourite item exists only after onCreateOptionsMenu inflates the menu, which is why
     * loadFavouriteState is requested from there.
     */
    override fun setFavouriteState(isFavourite: Boolean) {
        findViewById<MaterialToolbar>(IdResources.stop_detail_toolbar).menu
                .findItem(R.id.mcda_favourite)
                .icon = ContextCompat.getDrawable(getContext(), if (isFavourite) R.drawable.ic_star_on else R.drawable.ic_star_off)
    }

    /**
     * Only the inaccessible case changes views: it swaps the icon, turns the label to the alert
     * colour, and makes the row open accessibility info. When the station is accessible, the
     * layout's own state stays.
     */
    override fun setAccessibilityState(isAccessible: Boolean) {
        if (!isAccessible) {
            findViewById<AppCompatImageView>(IdResources.stop_detail_accessibility).apply {
                setImageResource(R.drawable.ic_accesibility_no)
                contentDescription = getString(R.string.accessibility_check)
            }
            findViewById<AppCompatTextView>(IdResources.stop_detail_lblAccessibility).apply {
                setTextColor(ContextCompat.getColor(this@StationDetailActivity, R.color.alert))
                contentDescription = getString(R.string.accessibility_check)
            }
            findViewById<LinearLayout>(IdResources.stop_detail_btnAccessibility).apply {
                setOnClickListener { presenter.openAccessibilityInfo() }
            }
        }
    }

    override fun showLine(line: Line) {
        findViewById<AppCompatTextView>(IdResources.stop_detail_txtLineName).apply {
            text = line.name
            visibility = View.VISIBLE
        }
    }

    override fun showStopDetail(stopDetail: Station) {
        findViewById<AppCompatTextView>(IdResources.stop_detail_lblStopName).text = stopDetail.name
        findViewById<AppCompatTextView>(IdResources.stop_detail_txtCommerce).text = stopDetail.commerce
        // Only the first three correspondences have a chip
        stopDetail.correspondences.forEachIndexed { index, correspondence ->
            when (index) {
                0 -> bindCorrespondence(findViewById(IdResources.asd_correspondence_1), correspondence)
                1 -> bindCorrespondence(findViewById(IdResources.asd_correspondence_2), correspondence)
                2 -> bindCorrespondence(findViewById(IdResources.asd_correspondence_3), correspondence)
            }
        }
    }

    override fun setupViews() {

        // The adapter is attached before the presenter is asked for data, so showStopDetailInfo
        // always has a list to fill.
        findViewById<RecyclerView>(IdResources.stop_detail_transports).apply {
            layoutManager = LinearLayoutManager(this@StationDetailActivity)
            adapter = this@StationDetailActivity.adapter
        }

        setupToolbar()
        updateCloseDescription()
        // Uses the args that onCreate read from the intent extras.
        presenter.updateTypeTransport(args)
    }

    override fun showStopDetailInfo(dataResponse: List<TransportInfo>) {
        adapter.setItems(CollectionsUtil.toList(dataResponse))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate. A missing extra leaves args unchanged, and an extra of
        // another Serializable type throws ClassCastException.
        val serializable = intent.extras?.getSerializable(NavigatorHelper.argsKey)
        if (serializable != null) {
            args = serializable as StationArgs
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station_detail)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.stop_detail_activity, menu)
        super.onCreateOptionsMenu(menu)
        // Requested after inflation so the presenter's setFavouriteState call finds the favourite
        // item; returning true shows the menu.
        presenter.loadFavouriteState()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mcda_location -> presenter.showStationOnMap()
            R.id.mcda_call -> presenter.openStopLocation()
            R.id.mcda_favourite -> presenter.toggleFavourite()
        }
        // Returns true for every item, including ones not matched above, so the superclass never
        // handles a menu click here.
        return true
    }

    override fun showFavouriteSnackbar(isAdded: Boolean) {
        var message: String
        val rootView = findViewById<View>(android.R.id.content)
        snackbar?.dismiss()
        // Created with empty text because its content is the custom layout added below.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG)
        val snackbarLayout = snackbar!!.view as Snackbar.SnackbarLayout
        val customSnackbarView = layoutInflater
                .inflate(R.layout.layout_snackbar, null)
        message = getString(if (isAdded) R.string.snackbar_station_fav_added else R.string.snackbar_station_fav_deleted)
        val txtMessage = customSnackbarView.findViewById<AppCompatTextView>(IdResources.snackbar_text)
        txtMessage.text = message
        // Index 0 puts the custom view ahead of the snackbar's default children.
        snackbarLayout.addView(customSnackbarView, 0)
        snackbar!!.show()
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen name on every resume, including returns from other screens.
        analytics("Detalle parada")
    }
}
