/*
 * Profile screen that shows, validates and saves the user's data, with an injected
 * ProfilePresenter on the other side of the ProfileHolder methods. onViewsReady wires the toolbar,
 * required markers, birth-date field and buttons, and the presenter pushes data back through
 * showProfile, showBirthDate, showDatePicker and the other holder methods. Save runs
 * validateFields and then presenter.collectFormData. The activity's own collectFormData turns
 * field text into a UserProfile for presenter.saveProfile. Two result launchers send the outcomes
 * of the complete-account and delete-account flows back to the presenter or close the screen.
 * Birth-date months stay 1-based everywhere except inside DatePickerDialog.
 */
package eus.euskotren.app.features.settings.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.DatePicker
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.di.BaseLocationActivity
import app.errors.DataCallback
import app.helpers.DateUtils
import app.helpers.InputType
import app.helpers.addRequiredMarker
import app.helpers.groupPhoneNumber
import app.helpers.ActivityNavigator
import android.widget.Toast
import app.helpers.hideKeyboard
import app.helpers.logActivityScreen
import app.helpers.validateField
import app.profile.UserProfile
import app.profile.ProfileHolder
import app.validation.ResponseState
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.android.inject
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import eus.euskotren.app.R
import org.joda.time.DateTime
import org.koin.core.parameter.parametersOf

class ProfileActivity : BaseLocationActivity<ProfilePresenter>(),
    ProfileHolder,
    DatePickerDialog.OnDateSetListener {

    /**
     * This is registered as a property initializer, so registration happens before the activity is
     * started, as the result API requires. RESULT_OK reloads the profile, RESULT_CANCELED closes
     * this screen, and any other code is ignored.
     */
    private val completeAccountLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val resultCode = result.resultCode
            when {
                resultCode == Activity.RESULT_OK ->
                    presenter.loadUserProfile()
                resultCode == Activity.RESULT_CANCELED ->
                    finish()
            }
        }
    /**
     * This receives the result of the confirmation started by confirmDeleteAccount. Only RESULT_OK
     * goes on to presenter.deleteAccount.
     */
    private val deleteAccountLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                presenter.deleteAccount()
            }
        }
    /**
     * Turns a validation failure into an error message on the failing layout. The when has no else
     * branch, so every ResponseState needs its own string here.
     */
    private val dataErrorCallback = object : DataCallback<Pair<TextInputLayout, ResponseState>>() {

        override fun handle(dataResponse: Pair<TextInputLayout, ResponseState>) {
            super.handle(dataResponse)
            dataResponse.first.error = when (dataResponse.second) {
                ResponseState.EMPTY -> getString(R.string.form_error_required)
                ResponseState.EMAIL -> getString(R.string.error_field_email)
                ResponseState.FORMAT -> getString(R.string.error)
            }
        }
    }

    /**
     * The four checks run into separate variables before being combined. That way every invalid
     * field shows its error, instead of stopping at the first failure as a chained && would. The
     * phone is checked as NORMAL input.
     */
    private fun validateFields(): Boolean {
        hideKeyboard()
        val isValidEmail = (findCachedView(R.id.emailLayout) as TextInputLayout)
            .validateField(InputType.EMAIL, dataErrorCallback)

        val isValidName = (findCachedView(R.id.nameLayout) as TextInputLayout)
            .validateField(InputType.NORMAL, dataErrorCallback)

        val isValidSurname = (findCachedView(R.id.surnameLayout) as TextInputLayout)
            .validateField(InputType.NORMAL, dataErrorCallback)

        val isValidPhone = (findCachedView(R.id.phoneLayout) as TextInputLayout)
            .validateField(InputType.NORMAL, dataErrorCallback)

        return  isValidEmail && isValidName && isValidSurname && isValidPhone
    }

    /**
     * Screen readers announce the phone field with the text from groupPhoneNumber rather than the
     * raw field text. A null phone passes an empty string. Each call installs a new delegate,
     * replacing the previous one.
     */
    private fun setPhoneAccessibility(user: UserProfile) {
        val phoneAccessibilityDelegate = ContentDescriptionDelegate(
            groupPhoneNumber(user.phone?.toString().orEmpty())
        )
        ViewCompat.setAccessibilityDelegate(
            findCachedView(R.id.phoneInput) as TextInputEditText,
            phoneAccessibilityDelegate
        )
    }

    private fun bindHelpClick() {
        (findCachedView(R.id.helpText) as AppCompatTextView)
            .setOnClickListener { presenter.onInfoRequested() }
    }

    /**
     * The input is not focusable in touch mode, so a tap opens no keyboard and only fires the
     * click listener, which asks the presenter for the date picker.
     */
    private fun setupBirthDateField() {
        (findCachedView(R.id.birthDateInput) as TextInputEditText)
            .apply {
                isFocusableInTouchMode = false
                (findCachedView(R.id.birthDateLayout) as TextInputLayout).apply {
                    isFocusableInTouchMode = false
                }
                setOnClickListener { presenter.showDatePicker() }
            }
    }

    private fun addRequiredMarkers() {
        (findCachedView(R.id.emailLayout) as TextInputLayout).addRequiredMarker()
        (findCachedView(R.id.nameLayout) as TextInputLayout).addRequiredMarker()
        (findCachedView(R.id.surnameLayout) as TextInputLayout).addRequiredMarker()
        (findCachedView(R.id.phoneLayout) as TextInputLayout).addRequiredMarker()
    }

    /**
     * Uses the layout's own toolbar views. The left icon goes back, and the action text becomes
     * the Save button that runs onSaveClick.
     */
    private fun setupToolbarAndButtons() {
        setSupportActionBar(
            findCachedView(R.id.toolbar) as Toolbar
        )
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (findCachedView(R.id.toolbarLeftIcon) as AppCompatImageView)
            .setImageResource(R.drawable.ic_back_white)
        (findCachedView(R.id.toolbarLeftIcon) as AppCompatImageView)
            .contentDescription = getString(R.string.back)
        (findCachedView(R.id.toolbarLeftIcon) as AppCompatImageView).visibility = View.VISIBLE
        (findCachedView(R.id.toolbarLeftIcon) as AppCompatImageView).setOnClickListener {
            onBackClick(it)
        }
        (findCachedView(R.id.toolbarTitle) as AppCompatTextView)
            .text = getString(R.string.my_data)

        (findCachedView(R.id.toolbarAction) as AppCompatTextView)
            .text = getString(R.string.form_save)
        (findCachedView(R.id.toolbarAction) as AppCompatTextView)
            .setTextColor(ContextCompat.getColor(this, R.color.base_fff))
        (findCachedView(R.id.toolbarAction) as AppCompatTextView).visibility = View.VISIBLE
        (findCachedView(R.id.toolbarAction) as AppCompatTextView).setOnClickListener {
            onSaveClick(it)
        }
    }

    private fun onBackClick(view: View) = finish()
    /**
     * Nothing reaches the presenter while any required field fails validation.
     */
    private fun onSaveClick(view: View) {
        if (validateFields()) presenter.collectFormData()
    }

    override fun onAccountDeleted() = finish()

    /**
     * A non-null email is shown read-only. When it is null, the email field is left as it was and
     * stays editable. The birth date is not written directly but goes through presenter.onDateSet
     * with Joda's 1-based month, the same form that onDateSet below produces from the picker.
     */
    override fun showProfile(user: UserProfile) {
        user.email?.let { email ->
            (findCachedView(R.id.emailInput) as TextInputEditText).apply {
                setText(email)
                isEnabled = false
            }
        }
        (findCachedView(R.id.nameInput) as TextInputEditText).setText(user.name)
        (findCachedView(R.id.surnameInput) as TextInputEditText).setText(user.surname)
        (findCachedView(R.id.phoneInput) as TextInputEditText).setText(user.phone?.toString())
        (findCachedView(R.id.documentInput) as TextInputEditText).setText(user.document)

        user.birthDate?.let {birthDate ->
            presenter.onDateSet(
                birthDate.year,
                birthDate.monthOfYear,
                birthDate.dayOfMonth)
        }
        (findCachedView(R.id.mobileInput) as TextInputEditText).setText(user.mobile)
        (findCachedView(R.id.numberOfCardsInput) as TextInputEditText).apply {
            // A null card count shows as an empty field, and collectFormData turns an empty field
            // back into null.
            val numberOfCards = if (user.numberOfCards == null) {
                ""
            } else {
                (user.numberOfCards).toString()
            }
            setText(numberOfCards)
        }
        (findCachedView(R.id.streetNameInput) as TextInputEditText).setText(user.streetName)
        (findCachedView(R.id.townNameInput) as TextInputEditText).setText(user.townName)
        setPhoneAccessibility(user)
    }

    /**
     * Caches each view found by id. A missing id returns null through the inline getOrPut without
     * being cached, so a later lookup tries again.
     */
    fun findCachedView(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) ?: return null }

    /**
     * Koin resolves this lazily on first use, with this activity passed as the definition
     * parameter.
     */
    override val presenter: ProfilePresenter by inject { parametersOf(this) }

    override fun showInfo() = ActivityNavigator(this).openInfoPopUp(getString(R.string.profile_info))

    override fun onProfileSaved() = Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_LONG).show()

    /**
     * DatePickerDialog counts months from 0 while Joda counts from 1, so March (3) opens as 2.
     * onDateSet adds the 1 back.
     */
    override fun showDatePicker(dateTime: DateTime) =
        DatePickerDialog(
            this,
            this,
            dateTime.year,
            dateTime.monthOfYear - 1,
            dateTime.dayOfMonth
        ).show()

    /**
     * Formats with DateUtils.datePattern(), the same pattern collectFormData uses to parse this
     * text back.
     */
    override fun showBirthDate(dateTime: DateTime) {
        (findCachedView(R.id.birthDateInput) as TextInputEditText)
            .setText(dateTime.toString(DateUtils.datePattern()))
    }

    /**
     * Starts the complete-account flow through completeAccountLauncher, whose result either
     * reloads the profile or closes the screen.
     */
    override fun requestCompleteAccount() =
        presenter.openCompleteAccount(completeAccountLauncher)

    /**
     * Builds the UserProfile to save from the current field text and hands it to
     * presenter.saveProfile. Empty optional fields become null, a card count that is not a valid
     * Int becomes null, and password is always null.
     */
    override fun collectFormData() {
        // A blank birth date yields null. Otherwise the text must match DateUtils.datePattern(),
        // as written by showBirthDate, or DateTime.parse throws IllegalArgumentException.
        val birthDate = if ((findCachedView(R.id.birthDateInput) as TextInputEditText).text!!.isBlank())
            null else {
            DateTime.parse(
                (findCachedView(R.id.birthDateInput) as TextInputEditText).text!!.toString(), DateTimeFormat.forPattern(DateUtils.datePattern())
            )
        }

        val regex = Regex("(\\d+)")
        var phone = (findCachedView(R.id.phoneInput) as TextInputEditText)
            .text!!.toString()
            .replace(
                " ", "",
                ignoreCase = false
            )
        // Keep only the first run of digits when the number is not purely numeric
        if (phone.toIntOrNull() == null) {
            // A number too large for an Int also takes this path: "12345678901" keeps all its
            // digits, "12-34" becomes "12", and text with no digit becomes "0", which is saved as
            // phone 0.
            phone = regex.find(phone)?.value ?: "0"
        }

        val formDataModel = UserProfile(
            email = "${(findCachedView(R.id.emailInput) as TextInputEditText).text}",
            name = "${(findCachedView(R.id.nameInput) as TextInputEditText).text}",
            surname = "${(findCachedView(R.id.surnameInput) as TextInputEditText).text}",
            phone = phone.toLongOrNull(),
            document = if ((findCachedView(R.id.documentInput) as TextInputEditText).text?.isNotEmpty() == true)
                "${
                    (findCachedView(R.id.documentInput) as TextInputEditText).text
                }" else null,
            birthDate = birthDate,
            mobile = if ((findCachedView(R.id.mobileInput) as TextInputEditText).text?.isNotEmpty() == true)
                "${(findCachedView(R.id.mobileInput) as TextInputEditText).text}" else null,
            numberOfCards = if ((findCachedView(R.id.numberOfCardsInput) as TextInputEditText).text?.isNotEmpty() == true)
                ((findCachedView(R.id.numberOfCardsInput) as TextInputEditText).text.toString()).toIntOrNull() else null,
            streetName = if ((findCachedView(R.id.streetNameInput) as TextInputEditText).text?.isNotEmpty() == true)
                "${(findCachedView(R.id.streetNameInput) as TextInputEditText).text}" else null,
            townName = if ((findCachedView(R.id.townNameInput) as TextInputEditText).text?.isNotEmpty() == true)
                "${(findCachedView(R.id.townNameInput) as TextInputEditText).text}" else null,
            password = null
        )

        presenter.saveProfile(formDataModel)
    }

    /**
     * FLAG_SECURE keeps this screen's personal data out of screenshots and the recent-apps
     * preview. View wiring happens later, in onViewsReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_profile)
    }

    /**
     * Picker months arrive 0-based, so 1 is added before the presenter sees them. Picking December
     * (11) sends 12.
     */
    override fun onDateSet(
        view: DatePicker?,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) = presenter.onDateSet(
        year,
        month + 1,
        dayOfMonth
    )

    /**
     * This is logged on every resume, so coming back from the launched flows logs the screen
     * again.
     */
    override fun onResume() {
        super.onResume()
        logActivityScreen("Mis datos")
    }

    /**
     * The presenter shows the dialog with deleteAccountLauncher, so only a confirmed result
     * reaches presenter.deleteAccount.
     */
    override fun confirmDeleteAccount() =
        presenter.showConfirmDialog(
            title = getString(R.string.delete_account_title),
            message = getString(R.string.delete_account_body),
            cancel = getString(R.string.cancel),
            confirm = getString(R.string.delete_account),
            launcher = deleteAccountLauncher
        )

    /**
     * Calls super first, then wires the views. The delete and logout buttons are unwrapped with
     * !!, so the layout must contain both ids or this throws.
     */
    override fun onViewsReady() {
        super.onViewsReady()
        setupToolbarAndButtons()
        addRequiredMarkers()
        setupBirthDateField()
        bindHelpClick()
        findCachedView(R.id.deleteAccountButton)!!.setOnClickListener { confirmDeleteAccount() }
        findCachedView(R.id.logoutButton)!!.setOnClickListener { presenter.logout() }
    }
}
