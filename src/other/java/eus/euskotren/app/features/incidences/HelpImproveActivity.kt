/*
 * Drives a form where the user reports an incident: date, time, origin and destination stop, an
 * identification number and required comments. The screen only renders and forwards events: the
 * presenter holds the selected date-time and stops and calls back through the HelpImproveContract
 * methods, such as showDateTimeFields or setOriginStop. Focusing the date, time, origin or
 * destination field opens a picker or a stop search instead of typing. The send action validates
 * the comments field before the presenter submits, and on success the screen hides the keyboard,
 * launches the map and finishes with RESULT_OK.
 */
package eus.euskotren.app.features.incidences

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import callbacks.ResponseCallback
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import contracts.HelpImproveContract
import eus.euskotren.app.R
import eus.euskotren.app.features.settings.FormError
import eus.euskotren.app.helpers.ValidationMode
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import utils.Analytics
import utils.DateFormatter
import utils.FormValidator
import utils.MapLauncher

class HelpImproveActivity : BaseActivity<HelpImprovePresenter>(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener, HelpImproveContract {

    /**
     * Koin supplies the presenter, passing this activity as its contract view, so presenter
     * callbacks land here.
     */
    private val helpImprovePresenter: HelpImprovePresenter by inject { parametersOf(this) }

    /**
     * Receives validation failures as a layout and error pair; only EMPTY sets the required-field
     * message on that layout, and any other error leaves it unchanged.
     */
    private val errorCallback = object : ResponseCallback<Pair<TextInputLayout, FormError>>(){
        override fun onSuccess(dataResponse: Pair<TextInputLayout, FormError>) {
            super.onSuccess(dataResponse)
            when(dataResponse.second){
                FormError.EMPTY -> dataResponse.first.error = getString(R.string.form_error_required)
                else -> {}
            }
        }
    }

    /**
     * Clearing focus after opening the picker lets a later tap focus the field again, so the
     * listener, which acts only when focus is gained, fires once more.
     */
    private fun clearDateFocus() {
        findViewById<TextInputLayout>(R.id.tilDate).clearFocus()
    }

    private fun clearTimeFocus() {
        findViewById<TextInputLayout>(R.id.tilTime).clearFocus()
    }

    /**
     * Each field behaves like a button: gaining focus triggers a presenter action. The origin and
     * destination fields keep their focus after the request.
     */
    private fun bindFocusListeners() {
        findViewById<TextInputEditText>(R.id.etDate).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) {
                getPresenter().showDatePicker()
                clearDateFocus()
            } }

        findViewById<TextInputEditText>(R.id.etTime).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) {
                getPresenter().showTimePicker()
                clearTimeFocus()
            } }
        findViewById<TextInputEditText>(R.id.etFrom).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) getPresenter().requestOriginStop() }
        findViewById<TextInputEditText>(R.id.etTo).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) getPresenter().requestDestinationStop() }
    }

    private fun setupCommentsLayout() {
        val commentsTil = findViewById<TextInputLayout>(R.id.ahil_comments_til)
        FormValidator.setUpValidation(commentsTil)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // supportActionBar is set by the line above; the default title is hidden and a custom bar
        // with a back arrow, a title and a send action is used instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(R.drawable.ic_back_white)
        findViewById<AppCompatImageView>(R.id.ivBack).contentDescription = getString(R.string.back)
        findViewById<AppCompatImageView>(R.id.ivBack).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.tvTitulo).text = getString(R.string.help_us_to_improve)
        findViewById<AppCompatTextView>(R.id.tvRight).text = getString(R.string.send)
        findViewById<AppCompatTextView>(R.id.tvRight).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvRight).setOnClickListener { submitForm() }
    }

    private fun submitForm() {
        val commentsTil = findViewById<TextInputLayout>(R.id.ahil_comments_til)
        // Only the comments layout is validated; on failure errorCallback marks the field and
        // nothing is sent. The comments text and the identification number text are passed as
        // comments and whereText.
        if(FormValidator.validate(commentsTil, ValidationMode.NORMAL, errorCallback)){
            getPresenter().sendIncidence(findViewById<TextInputEditText>(R.id.etComentarios).text?.toString()!!, findViewById<TextInputEditText>(R.id.etNroIdentificacion).text?.toString()!!)
        }
    }

    override fun setOriginStop(name: String) {
        findViewById<TextInputEditText>(R.id.etFrom).setText(name)
    }

    override fun showDatePicker(dateTime: DateTime) {
        // Joda months run from 1 to 12 while DatePickerDialog expects 0 to 11, so March (3) is
        // passed as 2; onDateSet adds the 1 back.
        DatePickerDialog(this, this, dateTime.year, dateTime.monthOfYear-1, dateTime.dayOfMonth).show()
    }

    override fun getPresenter() = helpImprovePresenter

    /**
     * Called by the presenter after a successful send; the keyboard is hidden before the map opens
     * and this screen closes with RESULT_OK.
     */
    override fun onIncidenceSent() {
        FormValidator.hideKeyboard(this)
        MapLauncher.launch(this)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showDateTimeFields(dateTime: DateTime) {
        // Both fields show the presenter's single selected date-time; the time text is wrapped in
        // the hour_p string resource.
        findViewById<EditText>(R.id.etDate).setText(dateTime.toString(DateFormatter.dateFormat()))
        findViewById<TextInputEditText>(R.id.etTime).setText(getString(R.string.hour_p, dateTime.toString(DateFormatter.hourFormat())))
    }

    override fun showTimePicker(dateTime: DateTime) {
        // The final true selects a 24-hour picker.
        TimePickerDialog(this, this, dateTime.hourOfDay, dateTime.minuteOfHour, true).show()
    }

    /**
     * Toolbar, validation and focus listeners are set up only after setContentView, because each
     * one looks up views in that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_improve)
        setupToolbar()
        setupCommentsLayout()
        bindFocusListeners()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Converts the picker's zero-based month back to Joda's 1 to 12 range, e.g. 2 becomes 3
        // for March.
        getPresenter().setDate(year, month+1, dayOfMonth)
    }

    override fun onResume(){
        super.onResume()
        // Runs on each resume, including the return from the stop search screen.
        Analytics.trackScreen(this, "Ayudanos a mejorar")
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        getPresenter().setTime(hourOfDay, minute)
    }

    override fun setDestinationStop(name: String) {
        findViewById<TextInputEditText>(R.id.etTo).setText(name)
    }
}
