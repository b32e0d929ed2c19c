/*
 * This screen lets the user pick a transport mode. Each mode card forwards its click to the
 * presenter, which stores the choice and opens the main screen. Koin injects the presenter with
 * this activity as its view. Views are wired in `onViewsReady`. There, `setupToolbar` runs before
 * `setContentDescriptions`, so the close icon's visibility is already decided when its description
 * is set. A close button is added only when the launching intent's mode flag is false.
 */
package eus.euskotren.app.features.various.view.mode

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.di.BaseLocationActivity
import eus.euskotren.app.R
import app.helpers.ActivityNavigator
import app.helpers.logActivityScreen
import modes.ModesContract
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Shows the modes to choose
 */
class ModesActivity : BaseLocationActivity<ModesPresenter>(), ModesContract {

    /**
     * `parametersOf(this)` hands this activity to the presenter as the `ModesContract` it is built
     * with.
     */
    override val presenter: ModesPresenter by inject { parametersOf(this) }

    // Activity's Life Cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modes)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to the screen logs it again.
        logActivityScreen("Seleccion modo")
    }
    //endregion

    //region view setup
    override fun onViewsReady() {
        super.onViewsReady()
        setupToolbar()
        // This must follow `setupToolbar`, because the close icon gets a description only once
        // that method has made it visible.
        setContentDescriptions()
        findViewById<ConstraintLayout>(R.id.ClRailWay).setOnClickListener {
            onRailWayClick()
        }
        findViewById<ConstraintLayout>(R.id.ClBilTram).setOnClickListener {
            onBilbaoTramClick()
        }
        findViewById<ConstraintLayout>(R.id.ClTram).setOnClickListener {
            onVitoTramClick()
        }
        findViewById<ConstraintLayout>(R.id.ClFuniRein).setOnClickListener {
            onFuniReinetaClick()
        }
        findViewById<ConstraintLayout>(R.id.ClBus).setOnClickListener {
            onBusClick()
        }
        findViewById<ConstraintLayout>(R.id.ClAllModes).setOnClickListener {
            onAllModesClick()
        }
    }

    private fun setContentDescriptions() {
        findViewById<AppCompatImageView>(R.id.IvRailWay).contentDescription = getString(R.string.railway)
        findViewById<AppCompatImageView>(R.id.IvBilTram).contentDescription = getString(R.string.tram)
        // The Bilbao and Vitoria tram icons share the same description string.
        findViewById<AppCompatImageView>(R.id.IvVitTram).contentDescription = getString(R.string.tram)
        findViewById<AppCompatImageView>(R.id.IvClose).let {
            // `isVisible` checks only this view's own visibility, that it equals VISIBLE.
            if (it.isVisible) {
                it.contentDescription = getString(R.string.close)
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.ToolbarMain))
        findViewById<AppCompatTextView>(R.id.TvModesTitle).text = getString(R.string.mode_selection)
        // When the flag is false, the close icon is given an image, shown and wired to close the
        // screen. When the flag is true, the icon keeps the state the layout gives it.
        intent.extras?.getBoolean(ActivityNavigator.KEY_MODE)!!.let {
            if (!it) {
                findViewById<AppCompatImageView>(R.id.IvClose).let { img ->
                    img.setImageResource(R.drawable.ic_close_white)
                    img.isVisible = true
                    img.setOnClickListener { closeScreen() }
                }
                // This enables custom view display on the action bar set up just above.
                supportActionBar!!.setDisplayShowCustomEnabled(true)
            }
        }
    }

    private fun closeScreen() {
        // `finish` ends this activity, which returns the user to the previous entry in the back
        // stack.
        finish()
    }
    //endregion

    // Mode selection clicks
    private fun onRailWayClick(){
        // Each click handler only delegates to the presenter. Storing the mode and navigating
        // happen there.
        presenter.selectRailWay()
    }

    private fun onBilbaoTramClick(){
        presenter.selectBilbaoTram()
    }

    private fun onVitoTramClick(){
        presenter.selectVitoTram()
    }

    private fun onFuniReinetaClick(){
        presenter.selectFuniReineta()
    }

    private fun onBusClick(){
        presenter.selectBus()
    }

    private fun onAllModesClick(){
        presenter.selectAllModes()
    }
}
