/*
 * A feedback form screen that collects comments, a place, a date and hour, and optional origin and
 * destination stops, then hands them to HelpImprovePresenter. The presenter owns all form state.
 * The activity only forwards user actions to it and renders what it pushes back through the
 * HelpImproveModel callbacks. Focusing the date or hour field asks the presenter to open a picker
 * seeded with its current DateTime. The picked values return through onDateSet and onTimeSet, and
 * the presenter answers with showDateTime. Focusing origin or destination makes the presenter load
 * stops and open a station search, and the chosen stop comes back through showOrigin or
 * showDestination. Sending validates only the comments field before calling the presenter, and on
 * success the screen closes with RESULT_OK.
 */
package eus.euskotren.app.features.incidences.helpImprove

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import app.di.BaseLocationActivity
import app.errors.DataCallback
import app.helpers.AnalyticsTracker
import app.helpers.DateUtils
import app.helpers.InputType
import app.helpers.addRequiredMarker
import app.helpers.hideKeyboard
import app.helpers.logActivityScreen
import app.helpers.validateField
import app.validation.ResponseState
import contracts.HelpImproveModel

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

import eus.euskotren.app.R

import org.joda.time.DateTime

class HelpImproveActivity : BaseLocationActivity<HelpImprovePresenter>(),
    HelpImproveModel,
    DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {

    // Presenter resolved from the dependency container, with this activity as its view
    override val presenter: HelpImprovePresenter by inject { parametersOf(this) }

    /**
     * Receives the layout and its state from validateField, and shows the required-field error
     * only for EMPTY. Any other state leaves the layout's current error untouched.
     */
    private val emptyFieldCallback = object :
        DataCallback<Pair<TextInputLayout, ResponseState>>() {
        override fun handle(dataResponse: Pair<TextInputLayout, ResponseState>) {
            super.handle(dataResponse)
            if (dataResponse.second == ResponseState.EMPTY) {
                dataResponse.first.error = getString(R.string.form_error_required)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated before the setup calls below, because each of them looks
        // views up by id.
        setContentView(R.layout.activity_help_improve)

        setupToolbar()
        setupCommentsLayout()
        setupFocusListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))

        // The built-in title is hidden because the toolbarTitle text view shows it instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        findViewById<AppCompatImageView>(R.id.toolbarIcon).apply {
            setImageResource(R.drawable.ic_back_white)
            contentDescription = getString(R.string.back)
            visibility = View.VISIBLE
            setOnClickListener { finish() }
        }

        findViewById<AppCompatTextView>(R.id.toolbarTitle).text =
            getString(R.string.help_improve)

        // This toolbar text serves as the form's Send button.
        findViewById<AppCompatTextView>(R.id.toolbarActionText).apply {
            text = getString(R.string.send)
            visibility = View.VISIBLE
            setOnClickListener { handleSendClick() }
        }
    }

    /**
     * Only the comments field is required. The where text is sent even when blank, and the date,
     * hour and stops come from presenter state rather than from these inputs.
     */
    private fun handleSendClick() {
        val formLayout = findViewById<TextInputLayout>(R.id.commentsLayout)

        if (formLayout.validateField(
                fieldType = InputType.NORMAL,
                callback = emptyFieldCallback
            )
        ) {
            val comments = findViewById<TextInputEditText>(R.id.commentsInput).text?.toString()!!
            val where = findViewById<TextInputEditText>(R.id.whereInput).text?.toString()!!

            presenter.sendIncidence(comments, where)
        }
    }

    private fun setupCommentsLayout() {
        val commentsLayout = findViewById<TextInputLayout>(R.id.commentsLayout)
        commentsLayout.addRequiredMarker()
    }

    /**
     * Date and hour fields behave like buttons. On focus they ask for a picker and then drop
     * focus, so a later tap gains focus again and reopens the picker. Origin and destination keep
     * their focus after triggering a stop load.
     */
    private fun setupFocusListeners() {
        findViewById<TextInputEditText>(R.id.dateInput)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    presenter.requestDatePicker()
                    clearDateFocus()
                }
            }

        findViewById<TextInputEditText>(R.id.hourInput)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    presenter.requestTimePicker()
                    clearHourFocus()
                }
            }

        findViewById<TextInputEditText>(R.id.originInput)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    presenter.loadOriginStops()
                }
            }

        findViewById<TextInputEditText>(R.id.destinationInput)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    presenter.loadDestinationStops()
                }
            }
    }

    private fun clearDateFocus() {
        findViewById<TextInputLayout>(R.id.dateLayout).clearFocus()
    }

    private fun clearHourFocus() {
        findViewById<TextInputLayout>(R.id.hourLayout).clearFocus()
    }

    override fun showDatePicker(dateTime: DateTime) {
        // Joda's monthOfYear is 1-based while DatePickerDialog expects 0-based months. For
        // example, March (3) is passed as 2, and onDateSet adds the 1 back.
        DatePickerDialog(
            this,
            this,
            dateTime.year,
            dateTime.monthOfYear - 1,
            dateTime.dayOfMonth
        ).show()
    }

    override fun showTimePicker(dateTime: DateTime) {
        // The final true shows the picker in 24-hour mode.
        TimePickerDialog(
            this,
            this,
            dateTime.hourOfDay,
            dateTime.minuteOfHour,
            true
        ).show()
    }

    /**
     * Both fields are rendered from the same DateTime. The hour text is wrapped in the hour_p
     * string resource with the formatted time as its argument.
     */
    override fun showDateTime(dateTime: DateTime) {
        findViewById<TextInputEditText>(R.id.dateInput).setText(
            dateTime.toString(DateUtils.datePattern())
        )

        findViewById<TextInputEditText>(R.id.hourInput).setText(
            getString(R.string.hour_p, dateTime.toString(DateUtils.timePattern()))
        )
    }

    /**
     * Called by the presenter after the interactor reports success. RESULT_OK tells the caller
     * that an incidence was sent.
     */
    override fun onSendSuccess() {
        this@HelpImproveActivity.hideKeyboard()
        AnalyticsTracker.logQrScan(this@HelpImproveActivity)
        setResult(RESULT_OK)
        finish()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Converts the picker's 0-based month back to 1-based. For example, 11 from the dialog
        // becomes 12 for December.
        presenter.setDate(year, month + 1, dayOfMonth)
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        presenter.setTime(hourOfDay, minute)
    }

    override fun onResume() {
        super.onResume()
        // The screen name is logged on every resume, not only on first creation.
        this.logActivityScreen("Ayudanos a mejorar")
    }

    /**
     * Both show methods fill their field with the name of the stop picked in the station search.
     */
    override fun showOrigin(origin: String) {
        findViewById<TextInputEditText>(R.id.originInput).setText(origin)
    }

    override fun showDestination(destination: String) {
        findViewById<TextInputEditText>(R.id.destinationInput).setText(destination)
    }

}
