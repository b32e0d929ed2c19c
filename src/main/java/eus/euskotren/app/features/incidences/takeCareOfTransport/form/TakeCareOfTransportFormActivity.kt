/*
 * Runs the form screen for reporting an incidence either at a station or on a vehicle, acting as
 * the view for a presenter that calls back through the contract methods here. After the layout is
 * set in onCreate, onViewsReady wires the toolbar, the mode-dependent labels, the station/vehicle
 * radio group, and the field focus and icon listeners. Picking a radio option tells the presenter
 * the place type and shows the fields that place needs. Submitting checks the one required field
 * for that place and passes the comments on. Location results reach the presenter through
 * onLocation, as a Location or as null.
 */
package eus.euskotren.app.features.incidences.takeCareOfTransport.form

import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import eus.euskotren.app.R
import androidx.lifecycle.Observer
import app.di.BaseLocationActivity
import app.helpers.AnalyticsTracker
import app.helpers.AppSettings
import app.helpers.InputType
import app.helpers.TransportMode
import app.helpers.addRequiredMarker
import app.helpers.hideKeyboard
import app.helpers.logActivityScreen
import app.helpers.removeRequiredMarker
import app.helpers.scaleDrawable
import app.helpers.validateField
import app.validation.ResponseState
import eus.euskotren.app.features.incidences.data.model.TypeIncidencePlace
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.errors.DataCallback
import contracts.TakeCareOfTransportFormContract
import incidences.TypeIncidence
import unnamed.LocationSuccess

class TakeCareOfTransportFormActivity : BaseLocationActivity<TakeCareOfTransportFormPresenter>(), TakeCareOfTransportFormContract {
    /**
     * Lazily injected by Koin with this activity as its parameter, so the presenter can call back
     * into the contract methods below.
     */
    override val presenter: TakeCareOfTransportFormPresenter by inject { parametersOf(this) }

    // Shows the "required" error on a field that was left empty
    private val responseCallback = object : DataCallback<Pair<TextInputLayout, ResponseState>>() {
        // Only EMPTY sets an error text here; any other state passed to the callback leaves the
        // layout's error as it is.
        override fun handle(dataResponse: Pair<TextInputLayout, ResponseState>) {
            super.handle(dataResponse)
            if (dataResponse.second == ResponseState.EMPTY)
                dataResponse.first.error = getString(R.string.form_error_required)
        }
    }

    /**
     * Read from the intent on every access, so it is never cached; with no
     * "TRANSPORT_MODE_SELECTED" extra it falls back to AppSettings.currentMode().
     */
    private val transportMode get() = intent.getSerializableExtra("TRANSPORT_MODE_SELECTED") as TransportMode? ?: AppSettings.currentMode()

    /**
     * The setup steps look views up with findViewById, so they rely on the layout set in onCreate
     * already being in place.
     */
    override fun onViewsReady() {
        super.onViewsReady()
        setupToolbar()
        updateLabels()
        setupRadioGroup()
        setupFocusListeners()
        setupNumberIconClick()
    }

    override fun clearStationFocus() {
        findViewById<TextInputLayout>(R.id.atcotf_origin_station_til).clearFocus()
    }

    override fun clearNumberFocus() {
        findViewById<TextInputLayout>(R.id.atcotf_transport_number_til).clearFocus()
    }

    override fun clearDescriptionFocus() {
        findViewById<TextInputLayout>(R.id.atcotf_tramNameTil).clearFocus()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.main_toolbar))
        // The non-null assertions hold because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<AppCompatImageView>(R.id.toolbarCenterLeftIcon_toolbarId).setImageResource(R.drawable.ic_close_white)
        findViewById<AppCompatImageView>(R.id.toolbarCenterLeftIcon_toolbarId).contentDescription = getString(R.string.close)
        findViewById<AppCompatImageView>(R.id.toolbarCenterLeftIcon_toolbarId).visibility = View.VISIBLE
        // Closing finishes without calling setResult, so the caller sees the default cancelled
        // result rather than RESULT_OK.
        findViewById<AppCompatImageView>(R.id.toolbarCenterLeftIcon_toolbarId).setOnClickListener {
            finish()
        }

        findViewById<AppCompatTextView>(R.id.toolbarTitle_toolbarId).text = getString(R.string.incidence)
        findViewById<AppCompatTextView>(R.id.toolbarCenterRightTV_toolbarId).text = getString(R.string.notify)
        findViewById<AppCompatTextView>(R.id.toolbarCenterRightTV_toolbarId).visibility = View.VISIBLE
        // The right-hand toolbar text acts as the submit button for the whole form.
        findViewById<AppCompatTextView>(R.id.toolbarCenterRightTV_toolbarId).setOnClickListener {
            submitForm()
        }
    }

    /**
     * Any mode other than RAIL_WAY gets the tram texts, including FUNI_REINETA, where the vehicle
     * option is hidden anyway.
     */
    private fun updateLabels() {
        findViewById<RadioButton>(R.id.atcotf_transport_rb).text =
            if (transportMode == TransportMode.RAIL_WAY) getString(R.string.railway) else getString(R.string.tram)
        findViewById<TextInputLayout>(R.id.atcotf_transport_number_til)
            .hint = if (transportMode == TransportMode.RAIL_WAY) getString(R.string.num_railway) else getString(R.string.num_tram)
        findViewById<TextInputLayout>(R.id.atcotf_transport_number_til)
            .endIconContentDescription = if (transportMode == TransportMode.RAIL_WAY) getString(R.string.bottom_help_railway) else getString(R.string.bottom_help_tran)
    }

    private fun setupRadioGroup() {
        // The listener is registered before check() below, so the initial selection also calls the
        // presenter and shows the matching inputs.
        findViewById<RadioGroup>(R.id.atcotf_transport_rg).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.atcotf_station_rb -> {
                    presenter.onTypePlaceSelected(TypeIncidencePlace.STATION)
                    showStationInput()
                }

                R.id.atcotf_transport_rb -> {
                    presenter.onTypePlaceSelected(TypeIncidencePlace.TRANSPORT)
                    showTransportInput()
                }
            }
        }

        // For FUNI_REINETA only the station option stays and is preselected; every other mode
        // starts on the vehicle option. For example, RAIL_WAY ends up with TRANSPORT sent to the
        // presenter and the number field shown as required.
        if (transportMode == TransportMode.FUNI_REINETA) {
            findViewById<RadioButton>(R.id.atcotf_transport_rb).visibility = View.GONE
            findViewById<RadioGroup>(R.id.atcotf_transport_rg).check(R.id.atcotf_station_rb)
        } else {
            findViewById<RadioGroup>(R.id.atcotf_transport_rg).check(R.id.atcotf_transport_rb)
        }
    }

    private fun showTransportInput() {
        // Vehicle mode makes the number field visible and required, and relabels the station field
        // as the origin station.
        findViewById<TextInputLayout>(R.id.atcotf_transport_number_til).addRequiredMarker()
        findViewById<TextInputLayout>(R.id.atcotf_transport_number_til).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.atcotf_origin_station_til).hint = getString(R.string.origin_station)
    }

    private fun showStationInput() {
        // Station mode hides the number field, drops its required marker and marks the station
        // field as required instead.
        findViewById<TextInputLayout>(R.id.atcotf_transport_number_til).removeRequiredMarker()
        findViewById<TextInputLayout>(R.id.atcotf_transport_number_til).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.atcotf_origin_station_til).hint = getString(R.string.station)
        findViewById<TextInputLayout>(R.id.atcotf_origin_station_til).addRequiredMarker()
    }

    // The pickers open from focus, so the field gives its focus back right away
    private fun setupFocusListeners() {
        findViewById<TextInputEditText>(R.id.atcotf_stationNameTiet).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                presenter.loadStops()
                clearStationFocus()
            }
        }

        findViewById<TextInputEditText>(R.id.atcotf_tramNumberTiet).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                presenter.loadTrains()
                clearNumberFocus()
            }
        }

        findViewById<TextInputEditText>(R.id.atcotf_tramNameTiet).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                presenter.loadStations()
                clearDescriptionFocus()
            }
        }
    }

    private fun setupNumberIconClick() {
        findViewById<TextInputLayout>(R.id.atcotf_transport_number_til).setEndIconOnClickListener {
            // Asks the presenter to pick a vehicle for the current mode, read fresh from the
            // intent or settings.
            presenter.selectTransport(transportMode)
        }
    }

    /**
     * setStationName, setNumber and setName are the presenter's way of filling in the values
     * chosen in the pickers opened from focus.
     */
    override fun setStationName(stationName: String) {
        findViewById<TextInputEditText>(R.id.atcotf_stationNameTiet).setText(stationName)
    }

    override fun setNumber(num: String) {
        findViewById<TextInputEditText>(R.id.atcotf_tramNumberTiet).setText(num)
    }

    override fun setName(name: String) {
        findViewById<TextInputEditText>(R.id.atcotf_tramNameTiet).setText(name)
    }

    /**
     * The presenter calls this to reveal the comments field and mark it as required.
     */
    override fun showComments() {
        findViewById<TextInputLayout>(R.id.atcotf_comments_til).addRequiredMarker()
        findViewById<TextInputLayout>(R.id.atcotf_comments_til).visibility = View.VISIBLE
    }

    override fun showIncidenceType(typeIncidence: TypeIncidence) {
        // Resources are resolved by name from TypeIncidence; getIdentifier returns 0 when no match
        // exists, and each part is then skipped, leaving the field unchanged.
        val stringRes = resources.getIdentifier(
            TypeIncidence.stringName(typeIncidence), "string", packageName
        )
        if (stringRes != 0)
            findViewById<TextInputEditText>(R.id.atcotf_tramTypeTiet).setText(stringRes)

        val drawableRes = resources.getIdentifier(
            TypeIncidence.drawableName(typeIncidence), "drawable", packageName
        )

        if (drawableRes != 0) {
            // The found drawable is scaled to 40 by 40 with scaleDrawable before it becomes the
            // end icon.
            val icon = ContextCompat.getDrawable(this, drawableRes)!!.scaleDrawable(40F, 40F, resources)
            findViewById<TextInputLayout>(R.id.atcotf_tramTypeTil).endIconDrawable = icon
        }
    }

    /**
     * Lets the presenter start the location updates that feed onLocation.
     */
    override fun requestLocation() = observeLocation()

    /**
     * Logs the report with the presenter's incidence type as text, then returns RESULT_OK to the
     * caller before closing.
     */
    override fun shareAndFinish() {
        AnalyticsTracker.logIncivismReport(this, presenter.typeIncidence.toString())
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_care_of_transport_form)
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to the screen records it again.
        logActivityScreen("Cuida tu tren formulario")
    }

    /**
     * Only the field required by the current place type is validated. Comments go to the presenter
     * only when that check passes, and when the place type is neither STATION nor TRANSPORT
     * nothing is sent.
     */
    fun submitForm() {
        hideKeyboard()
        // The description text is read before the branch, so the same value is passed whichever
        // place type is selected.
        val comments = findViewById<TextInputEditText>(R.id.atcotf_descriptionTiet).text!!.toString()
        when (presenter.typeIncidencePlace) {
            TypeIncidencePlace.TRANSPORT -> {
                if (findViewById<TextInputLayout>(R.id.atcotf_transport_number_til).validateField(
                        InputType.NORMAL,
                        responseCallback)
                ) presenter.setComments(comments)
            }

            TypeIncidencePlace.STATION -> {
                if (findViewById<TextInputLayout>(R.id.atcotf_origin_station_til).validateField(
                        InputType.NORMAL,
                        responseCallback)
                ) presenter.setComments(comments)
            }

            else -> {}
        }
    }

    // Without a usable location the presenter gets null
    private fun observeLocation() {
        // Any result other than LocationSuccess, including a failure, is treated as no location; a
        // success is assumed to carry a non-null location.
        startLocation(Observer { result ->
            when (result) {
                is LocationSuccess -> setLocation(result.location!!)
                else -> clearLocation()
            }
        })
    }

    /**
     * setLocation and clearLocation both end in presenter.onLocation, differing only in passing
     * the fix or null.
     */
    private fun setLocation(location: Location) {
        presenter.onLocation(location)
    }

    private fun clearLocation() {
        presenter.onLocation(null)
    }
}
