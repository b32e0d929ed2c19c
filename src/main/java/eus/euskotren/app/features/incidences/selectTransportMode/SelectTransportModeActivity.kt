/*
 * Shows a screen where the user picks one of four transport modes and passes that choice to
 * SelectTransportModePresenter. Views are looked up through getCachedView, which keeps each found
 * view in viewCache. In onViewsReady the toolbar gets a back button and a title, the four mode
 * rows get click listeners, and the info views and the extra mode row are hidden. Each row calls
 * presenter.onTransportSelected with its TransportMode. When a result for REQUEST_TRANSPORT_ACTION
 * comes back with RESULT_OK, this activity also finishes with RESULT_OK, which passes the success
 * up to its own caller.
 */
package eus.euskotren.app.features.incidences.selectTransportMode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import contracts.SelectTransportModel
import app.di.BaseLocationActivity
import eus.euskotren.app.R
import app.helpers.ActivityNavigator
import app.helpers.TransportMode
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SelectTransportModeActivity() :
    BaseLocationActivity<SelectTransportModePresenter>(), SelectTransportModel {

    /**
     * Returns the cached view for viewId, or looks it up once and caches it. An id that is not
     * found gives null and is not cached, so it is looked up again on the next call.
     */
    private fun getCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View?>(viewId)?.also {
            viewCache[viewId] = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_transport_mode)
    }

    override fun onViewsReady() {
        super.onViewsReady()
        setupToolbar()
        setClickListeners()
        hideUnusedViews()
    }

    private fun setupToolbar() {
        setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar)
        // setSupportActionBar was just called, so supportActionBar is set here. The built-in title
        // is hidden because toolbarTitle shows the screen title instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        (getCachedView(R.id.toolbarLeftIcon) as AppCompatImageView).setImageResource(R.drawable.ic_back_white)
        getCachedView(R.id.toolbarLeftIcon)!!.contentDescription = getString(R.string.back)
        getCachedView(R.id.toolbarLeftIcon)!!.visibility = View.VISIBLE
        getCachedView(R.id.toolbarLeftIcon)!!.setOnClickListener { onBackClicked(this, it) }
        (getCachedView(R.id.toolbarTitle) as AppCompatTextView).text = getString(R.string.mode_selection)
    }

    /**
     * The layout also holds info text, an icon, a separator and an extra mode row. This screen
     * hides them and sets its own heading.
     */
    private fun hideUnusedViews() {
        getCachedView(R.id.infoText)!!.visibility = View.GONE
        getCachedView(R.id.infoIcon)!!.visibility = View.GONE
        getCachedView(R.id.separatorView)!!.visibility = View.GONE
        getCachedView(R.id.otherModeLayout)!!.visibility = View.GONE
        (getCachedView(R.id.selectModeTitle) as AppCompatTextView).text = getString(R.string.select_mode_for_uncivic)
    }

    private fun setClickListeners() {
        getCachedView(R.id.railwayModeLayout)!!.setOnClickListener { onRailWayClicked(this, it) }
        getCachedView(R.id.bilbaoTramModeLayout)!!.setOnClickListener { onBilbaoTramClicked(this, it) }
        getCachedView(R.id.vitoTramModeLayout)!!.setOnClickListener { onVitoTramClicked(this, it) }
        getCachedView(R.id.funiModeLayout)!!.setOnClickListener { onFuniClicked(this, it) }
    }

    private fun onRailWayClicked(activity: SelectTransportModeActivity, view: View) {
        activity.presenter.onTransportSelected(TransportMode.RAIL_WAY)
    }

    private fun onBilbaoTramClicked(activity: SelectTransportModeActivity, view: View) {
        activity.presenter.onTransportSelected(TransportMode.BILBAO_TRAM)
    }

    private fun onVitoTramClicked(activity: SelectTransportModeActivity, view: View) {
        activity.presenter.onTransportSelected(TransportMode.VITO_TRAM)
    }

    private fun onFuniClicked(activity: SelectTransportModeActivity, view: View) {
        activity.presenter.onTransportSelected(TransportMode.FUNI_REINETA)
    }

    private fun onBackClicked(activity: SelectTransportModeActivity, view: View) {
        activity.finish()
    }

    /**
     * Koin supplies the presenter lazily, passing this activity as the view contract parameter.
     * The presenter is created on first access.
     */
    override val presenter: SelectTransportModePresenter by inject { parametersOf(this) }

    fun finishWithResult() {
        // Activity finished ok
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Any other request code or result is ignored, which leaves the user on this screen to choose
     * again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ActivityNavigator.REQUEST_TRANSPORT_ACTION) {
            if (resultCode == RESULT_OK) {
                finishWithResult()
            }
        }
    }
}
