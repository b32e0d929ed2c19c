/*
 * Shows and edits the signed-in user's profile form and sends it to an injected ProfilePresenter,
 * which drives the form back through the ProfileView methods. The Save button runs validateForm
 * and, only if every check passes, calls presenter.save. The presenter then calls
 * saveProfile(idUser), which reads the widgets into an IncidenceDefaults and hands it back through
 * saveUserProfile. Dates also round-trip through the presenter: a tap on the date field asks it
 * for a picker, onDateSet reports the choice with a 1-based month, and showDate writes the display
 * text that saveProfile later converts to server format.
 */
package eus.euskotren.app.features.settings

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import eus.euskotren.app.R
import eus.euskotren.app.helpers.ValidationMode

import base.BaseActivity

import binding.PresenterBinder
import binding.PresenterOwner

import views.ProfileView

import model.DocumentType
import model.Gender
import model.IncidenceDefaults

import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

import utils.Analytics
import utils.DateFormatter
import utils.MapLauncher
import utils.hideKeyboard
import utils.resetError
import utils.validate

import callbacks.ResponseCallback

/**
 * Serves as the ProfileView the presenter drives and as the listener of its own DatePickerDialog,
 * so a picked date comes back through onDateSet.
 */
class ProfileActivity : BaseActivity<ProfilePresenter>(), ProfileView, DatePickerDialog.OnDateSetListener,
    PresenterOwner {

    /**
     * Koin's inject is lazy, so the presenter is created on first access, with this activity
     * passed as its parameter.
     */
    override val presenter: ProfilePresenter by inject { parametersOf(this) }

    /**
     * An unticked box is shaken to draw attention to it; the result is the checked state, so an
     * unticked box fails validation.
     */
    private fun checkPrivacyAccepted(): Boolean  {
        if (!findViewById<AppCompatCheckBox>(R.id.policy_acceptance_cb).isChecked) {
            val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
            findViewById<AppCompatCheckBox>(R.id.policy_acceptance_cb).startAnimation(shake)
        }
        return findViewById<AppCompatCheckBox>(R.id.policy_acceptance_cb).isChecked
    }

    /**
     * Every field is validated into its own variable before anything is combined, so every invalid
     * field gets its error through fieldErrorObserver in one pass rather than stopping at the
     * first failure.
     */
    private fun validateForm(): Boolean {

        hideKeyboard()

        val firstname = findViewById<TextInputLayout>(R.id.apl_name_til).validate(ValidationMode.NORMAL, fieldErrorObserver)
        val firstsurname = findViewById<TextInputLayout>(R.id.apl_first_lastname_til).validate(ValidationMode.NORMAL, fieldErrorObserver)
        val secondsurname = findViewById<TextInputLayout>(R.id.apl_second_lastname_til).validate(ValidationMode.NORMAL, fieldErrorObserver)
        val firstsurnameAgain = findViewById<TextInputLayout>(R.id.apl_first_lastname_til).validate(ValidationMode.NORMAL, fieldErrorObserver)
        val documentNumber = findViewById<TextInputLayout>(R.id.apl_documentation_til).validate(ValidationMode.NORMAL, fieldErrorObserver)
        val emailcontact = findViewById<TextInputLayout>(R.id.apl_email_til).validate(ValidationMode.EMAIL, fieldErrorObserver)
        val telenumber = findViewById<TextInputLayout>(R.id.apl_phone_til).validate(ValidationMode.NORMAL, fieldErrorObserver)
        val address = findViewById<TextInputLayout>(R.id.apl_road_name_til).validate(ValidationMode.NORMAL, fieldErrorObserver)
        val zipCode = findViewById<TextInputLayout>(R.id.apl_postal_code_til).validate(ValidationMode.NORMAL, fieldErrorObserver)
        val locality = findViewById<TextInputLayout>(R.id.apl_location_til).validate(ValidationMode.NORMAL, fieldErrorObserver)
        val province = findViewById<TextInputLayout>(R.id.apl_province_til).validate(ValidationMode.NORMAL, fieldErrorObserver)
        // The privacy check runs last, so its shake plays together with the field errors.
        val privacyAccepted = checkPrivacyAccepted()

        // Road type, number, door, floor, staircase and birth date are not validated here, so they
        // may be blank when saving.
        return firstname && firstsurname && secondsurname && firstsurnameAgain && documentNumber && emailcontact && telenumber && address && zipCode && locality && province && privacyAccepted
    }

    /**
     * Only DNI and PASSPORT have buttons; any other type leaves the group as it is, which after
     * setupDocumentRadio is DNI.
     */
    private fun selectDocumentType(type: DocumentType) {
        when (type) {
            DocumentType.DNI -> findViewById<RadioGroup>(R.id.apl_document_group).check(R.id.apl_dni_rb)
            DocumentType.PASSPORT -> findViewById<RadioGroup>(R.id.apl_document_group).check(R.id.apl_passport_rb)
            else -> Unit
        }
    }

    /**
     * Any gender other than MALE or FEMALE leaves the gender group unchanged.
     */
    private fun selectGender(gender: Gender) {
        when (gender) {
            Gender.MALE -> findViewById<RadioGroup>(R.id.apl_gender_group).check(R.id.apl_male_rb)
            Gender.FEMALE -> findViewById<RadioGroup>(R.id.apl_gender_group).check(R.id.apl_female_rb)
            else -> Unit
        }
    }

    /**
     * Turning off touch focus keeps the keyboard from opening, so a tap only reaches the click
     * listener, which asks the presenter to open the picker through showDatePicker.
     */
    private fun setupDateField() {
        findViewById<TextInputEditText>(R.id.apl_date_et).focusableInTouchMode = false
        findViewById<TextInputLayout>(R.id.apl_date_til).focusableInTouchMode = false
        findViewById<TextInputEditText>(R.id.apl_date_et).setOnClickListener { v: View ->
            presenter.showDatePicker()
        }
    }

    /**
     * The document field's hint follows the chosen type, and its old error is cleared because it
     * was raised against the other kind of document; an unknown id gives an empty hint.
     */
    private fun setupDocumentRadio() {
        findViewById<RadioGroup>(R.id.apl_document_group).setOnCheckedChangeListener { group, checkedId ->
            val hint = when (checkedId) {
                R.id.apl_dni_rb -> getString(R.string.form_DNI)
                R.id.apl_passport_rb -> getString(R.string.form_passport)
                else -> ""
            }
            findViewById<TextInputLayout>(R.id.apl_documentation_til).hint = hint
            findViewById<TextInputLayout>(R.id.apl_documentation_til).resetError()
        }
        // Because the listener is registered first, this initial check fires it and sets the DNI
        // hint.
        findViewById<RadioGroup>(R.id.apl_document_group).check(R.id.apl_dni_rb)
    }

    private fun bindPresenter() {
        PresenterBinder.bind(this, this)
    }

    /**
     * The checkbox label swaps between the accepted and not-accepted texts on every change;
     * tapping the link text calls presenter.navigateBack.
     */
    private fun setupPrivacyCheckbox() {
        findViewById<AppCompatCheckBox>(R.id.policy_acceptance_cb)
            .text = getString(R.string.form_privacy_policy_not_accepted)

        findViewById<AppCompatCheckBox>(R.id.policy_acceptance_cb).setOnCheckedChangeListener { compoundButton, isChecked ->
            when (isChecked) {
                true -> compoundButton.text = getString(R.string.form_privacy_policy_accepted)
                false -> compoundButton.text = getString(R.string.form_privacy_policy_not_accepted)
            }
        }

        findViewById<AppCompatTextView>(R.id.apl_privacy_policy_link_tv).setOnClickListener { view ->
            presenter.navigateBack()
        }
    }

    /**
     * The documentation layout is left out here because setupDocumentRadio resets its error when
     * it sets the initial type.
     */
    private fun clearFieldErrors() {
        findViewById<TextInputLayout>(R.id.apl_name_til).resetError()
        findViewById<TextInputLayout>(R.id.apl_first_lastname_til).resetError()
        findViewById<TextInputLayout>(R.id.apl_second_lastname_til).resetError()
        findViewById<TextInputLayout>(R.id.apl_email_til).resetError()
        findViewById<TextInputLayout>(R.id.apl_phone_til).resetError()
        findViewById<TextInputLayout>(R.id.apl_road_name_til).resetError()
        findViewById<TextInputLayout>(R.id.apl_postal_code_til).resetError()
        findViewById<TextInputLayout>(R.id.apl_location_til).resetError()
        findViewById<TextInputLayout>(R.id.apl_province_til).resetError()
    }

    /**
     * The back icon finishes without saving; the text button on the right is the only path to
     * presenter.save.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.logged_in_toolbar))
        // Safe to unwrap because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        findViewById<AppCompatImageView>(R.id.toolbar_action_iv).apply {
            this.setImageResource(R.drawable.ic_back_white)
            this.contentDescription = getString(R.string.back)
            visibility = View.VISIBLE
            setOnClickListener {
                finish()
            }
        }
        findViewById<AppCompatTextView>(R.id.toolbar_title_tv).text = getString(R.string.my_data)
        findViewById<AppCompatTextView>(R.id.toolbar_button_tv).apply {
            text = getString(R.string.form_save)
            visibility = View.VISIBLE
            setOnClickListener {
                if (validateForm()) {
                    presenter.save()
                }
            }
        }
    }

    /**
     * A blank birth date is sent as null; otherwise the display-format text from showDate is
     * converted to server format. Each text!! throws if a field's text is null.
     */
    override fun saveProfile(idUser: String) {
        val birthDate = if (findViewById<TextInputEditText>(R.id.apl_date_et).text!!.isBlank()
        ) null
        else DateFormatter.toServerFormat(findViewById<TextInputEditText>(R.id.apl_date_et).text!!.toString())

        // Keep the number as typed if it parses, else take its first run of digits
        val phoneRegex = Regex("(\\d+)")
        // Spaces are stripped first, so "612 345 678" becomes "612345678", which parses and is
        // kept as typed.
        val plainPhone =
            findViewById<TextInputEditText>(R.id.apl_phone_et).text!!.toString()
                .replace(" ", "")
        val phone = if (plainPhone.toLongOrNull() != null) {
            plainPhone
        } else {
            // For "612-345-678" the first digit run "612" is kept; text with no digits becomes
            // "0", so the toLong below never fails on this value.
            phoneRegex.find(plainPhone)?.value ?: "0"
        }

        // Any gender state other than a checked male button, including none, is saved as FEMALE,
        // and any document state other than DNI is saved as PASSPORT. A blank or non-numeric
        // postal code becomes null through toIntOrNull.
        val userProfile = IncidenceDefaults(
            if (findViewById<RadioGroup>(R.id.apl_gender_group).checkedRadioButtonId == findViewById<AppCompatRadioButton>(R.id.apl_male_rb).id) Gender.MALE.toString() else Gender.FEMALE.toString(),
            findViewById<TextInputEditText>(R.id.apl_name_et).text!!.toString(),
            findViewById<TextInputEditText>(R.id.apl_first_lastname_et).text!!.toString(),
            findViewById<TextInputEditText>(R.id.apl_second_lastname_et).text!!.toString(),
            birthDate,
            if (findViewById<RadioGroup>(R.id.apl_document_group).checkedRadioButtonId == findViewById<AppCompatRadioButton>(
                    R.id.apl_dni_rb
                ).id
            ) DocumentType.DNI.code else DocumentType.PASSPORT.code,
            findViewById<TextInputEditText>(R.id.apl_documentation_et).text!!.toString(),
            findViewById<TextInputEditText>(R.id.apl_email_et).text!!.toString(),
            phone.toLong(),
            findViewById<TextInputEditText>(R.id.apl_road_type_et).text!!.toString(),
            findViewById<TextInputEditText>(R.id.apl_road_name_et).text!!.toString(),
            findViewById<TextInputEditText>(R.id.apl_road_number_et).text!!.toString(),
            findViewById<TextInputEditText>(R.id.apl_door_et).text!!.toString(),
            findViewById<TextInputEditText>(R.id.apl_floor_et).text!!.toString(),
            findViewById<TextInputEditText>(R.id.apl_staircase_et).text!!.toString(),
            findViewById<TextInputEditText>(R.id.apl_postal_code_et).text!!.toString().toIntOrNull(),
            findViewById<TextInputEditText>(R.id.apl_location_et).text!!.toString(),
            findViewById<TextInputEditText>(R.id.apl_province_et).text!!.toString(),
            idUser,
            true
        )
        // idUser comes from the presenter's call; the activity builds the object but leaves
        // sending it to the presenter.
        presenter.saveUserProfile(userProfile)
    }

    /**
     * Runs after super.setupViews(); the presenter is bound before the setup steps whose listeners
     * call into it.
     */
    override fun setupViews() {
        super.setupViews()
        bindPresenter()
        setupToolbar()
        setupPrivacyCheckbox()
        clearFieldErrors()
        setupDocumentRadio()
        setupDateField()
    }

    /**
     * GONE removes the container from layout rather than only hiding it.
     */
    override fun setFormVisible(visible: Boolean) {
        findViewById<LinearLayout>(R.id.apl_main_container).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Joda months are 1 to 12 but DatePickerDialog counts from 0, so March (monthOfYear 3) is
     * passed as 2.
     */
    override fun showDatePicker(dateTime: DateTime) {
        DatePickerDialog(
            this,
            this,
            dateTime.getYear(),
            dateTime.monthOfYear - 1,
            dateTime.getDayOfMonth()
        ).show()
    }

    /**
     * The text is written in DateFormatter.displayFormat, the format saveProfile expects when it
     * calls toServerFormat, so the two must stay in step.
     */
    override fun showDate(dateTime: DateTime) {
        findViewById<TextInputEditText>(R.id.apl_date_et).setText(
            dateTime.toString(
                DateFormatter.displayFormat
            )
        )
    }

    /**
     * Either result finishes the activity with an empty Intent as data; only on failure is
     * MapLauncher started first and RESULT_FIRST_USER returned instead of RESULT_OK.
     */
    override fun finishWithResult(success: Boolean) {
        Intent().apply {
            if (success) {
                setResult(RESULT_OK, this)
            } else {
                MapLauncher.launch(this@ProfileActivity)
                setResult(RESULT_FIRST_USER, this)
            }
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the personal data out of screenshots and the recent-apps preview; it
        // is set before the content view is inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_profile)
    }

    /**
     * The picker's 0-based month is turned back into the 1-based month setDate expects: 2 becomes
     * March (3).
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        presenter.setDate(year, month + 1, day)
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so coming back from another screen or the picker logs the
        // screen again.
        Analytics.trackScreen(this, "Mis datos")
    }

    /**
     * Built when the activity is constructed, so it is ready before validateForm first runs. As a
     * when expression the mapping must cover all three FormError values; adding one will not
     * compile until it gets a message here.
     */
    private val fieldErrorObserver =
        object : ResponseCallback<Pair<TextInputLayout, FormError>>() {
            override fun onResponse(dataResponse: Pair<TextInputLayout, FormError>) {
                super.onResponse(dataResponse)
                val (inputLayout, formError) = dataResponse
                inputLayout.error = when (formError) {
                    FormError.EMPTY -> getString(R.string.form_error_required)
                    FormError.EMAIL -> getString(R.string.error_field_email)
                    FormError.FORMAT -> getString(R.string.error)
                }
            }
        }

    /**
     * Fills the form from a stored profile; the birth date goes through presenter.setDate with
     * Joda's 1-based month, as onDateSet does, instead of being written here, and a null date
     * leaves the field as it is.
     */
    override fun showProfile(userProfile: IncidenceDefaults) {
        selectGender(userProfile.genderType)
        findViewById<TextInputEditText>(R.id.apl_name_et).setText(userProfile.name)
        findViewById<TextInputEditText>(R.id.apl_first_lastname_et).setText(userProfile.firstLastname)
        findViewById<TextInputEditText>(R.id.apl_second_lastname_et).setText(userProfile.secondLastname)

        userProfile.birthDateTime?.apply {
            presenter.setDate(this.getYear(), this.monthOfYear, this.getDayOfMonth())
        }

        selectDocumentType(userProfile.documentKind)
        findViewById<TextInputEditText>(R.id.apl_documentation_et).setText(userProfile.documentNumber)
        findViewById<TextInputEditText>(R.id.apl_email_et).setText(userProfile.email)
        // Phone and postal code are written only when present, as whole numbers through toLong and
        // toInt.
        userProfile.phone?.let {
            findViewById<TextInputEditText>(R.id.apl_phone_et).setText(it.toLong().toString())
        }
        findViewById<TextInputEditText>(R.id.apl_road_type_et).setText(userProfile.roadType)
        findViewById<TextInputEditText>(R.id.apl_road_name_et).setText(userProfile.roadName)
        findViewById<TextInputEditText>(R.id.apl_road_number_et).setText(userProfile.roadNumber)

        findViewById<TextInputEditText>(R.id.apl_door_et).setText(userProfile.door)
        findViewById<TextInputEditText>(R.id.apl_floor_et).setText(userProfile.floor)
        findViewById<TextInputEditText>(R.id.apl_staircase_et).setText(userProfile.staircase)
        userProfile.postalCode?.let{
            findViewById<TextInputEditText>(R.id.apl_postal_code_et).setText(it.toInt().toString())
        }

        findViewById<TextInputEditText>(R.id.apl_location_et).setText(userProfile.location)
        findViewById<TextInputEditText>(R.id.apl_province_et).setText(userProfile.province)
        // When this changes the box's state, the listener from setupPrivacyCheckbox also updates
        // its label.
        findViewById<AppCompatCheckBox>(R.id.policy_acceptance_cb).isChecked = userProfile.privacyAccepted
    }
}
