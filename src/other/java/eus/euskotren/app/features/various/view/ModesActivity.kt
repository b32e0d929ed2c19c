/*
 * Screen where the user picks one of four transport modes, and each option's click is handed to
 * ModesPresenter, which stores and applies the choice. Koin injects the presenter with this
 * activity as its contract. initViews sets up the toolbar before the content descriptions, because
 * setupContentDescriptions gives the close button a description only if it is visible. The
 * launching intent's boolean extra under NavigatorHelper's prefs key decides whether the close
 * button and the up arrow are shown.
 */
package eus.euskotren.app.features.various.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import eus.euskotren.app.R
import fa.BaseActivity
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import sb.ModesContract
import tb.Analytics
import tb.NavigatorHelper

class ModesActivity : BaseActivity<ModesPresenter>(), ModesContract {

    /**
     * Preference key that ModesPresenter uses to store the selected mode.
     */
    companion object ModeKeyHolder {
        fun getModeKey()  = "KEY_MODE_PREF"
    }

    /**
     * parametersOf(this) passes the activity in as the presenter's ModesContract argument. The
     * presenter is created lazily on first access.
     */
    private val modesPresenter: ModesPresenter by inject { parametersOf(this) }

    override fun getPresenter(): ModesPresenter = modesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modes)
    }

    override fun initViews() {
        super.initViews()
        setupToolbar()
        setupContentDescriptions()
        findViewById<ConstraintLayout>(R.id.id_choose_railway)
            .setOnClickListener { getPresenter().selectRailway() }
        findViewById<ConstraintLayout>(R.id.id_choose_bilbao_tram)
            .setOnClickListener { getPresenter().selectBilbaoTram() }
        findViewById<ConstraintLayout>(R.id.id_choose_vito_tram)
            .setOnClickListener { getPresenter().selectVitoTram() }
        findViewById<ConstraintLayout>(R.id.id_choose_funi_reineta)
            .setOnClickListener { getPresenter().selectFuniReineta() }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen is tracked again under this screen
        // name.
        Analytics.track(activity = this, screenName = "Seleccion modo")
    }

    private fun setupContentDescriptions() {
        findViewById<AppCompatImageView>(R.id.id_act_modes_img_1).contentDescription = getString(R.string.railway)
        findViewById<AppCompatImageView>(R.id.id_act_modes_img_2).contentDescription = getString(R.string.tram)
        // Both tram options use the same tram description string.
        findViewById<AppCompatImageView>(R.id.id_act_modes_img_3).contentDescription = getString(R.string.tram)
        // Only a close button made visible by setupToolbar, or already visible in the layout, gets
        // a description.
        if (findViewById<AppCompatImageView>(R.id.id_btn_close_fragment_detail).visibility == View.VISIBLE) {
            findViewById<AppCompatImageView>(R.id.id_btn_close_fragment_detail).contentDescription = getString(R.string.close)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.id_activity_toolbar))
        findViewById<AppCompatTextView>(R.id.id_activity_toolbar_title)
            .text = getString(R.string.mode_selection)
        val bundle = intent.extras
        // A key missing from extras that do exist reads as false, which shows the close button.
        val fromSetup = bundle?.getBoolean(NavigatorHelper.Keys.getFromPrefs())
        // When the screen is not opened from setup, the close button is shown, closes the activity
        // on tap, and an up arrow is enabled.
        if (!fromSetup!!) {
            findViewById<AppCompatImageView>(R.id.id_btn_close_fragment_detail).setImageResource(
                R.drawable.ic_close_white
            )
            findViewById<AppCompatImageView>(R.id.id_btn_close_fragment_detail).visibility =
                View.VISIBLE
            findViewById<AppCompatImageView>(R.id.id_btn_close_fragment_detail).setOnClickListener{
                finish()
            }
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }
}
