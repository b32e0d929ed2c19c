/*
 * Loads the stored user profile, shows it, saves edits through the user data use case, and tracks
 * a date the view picks. The profile is stored in shared preferences as UserRequestDTO JSON. When
 * nothing is stored, a default IncidenceDefaults is used, serialized so both cases parse the same
 * way. A profile with a stored id counts as registered. Saving it again is reported to the view as
 * an update. onStart must run before showCurrentUserId, because only loading assigns the id.
 */
package eus.euskotren.app.features.settings

import com.baturamobile.mvp.v4.ViewDelegateV4
import com.google.gson.Gson
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import eus.euskotren.app.helpers.ErrorKey
import ib.ProfileView
import jb.IncidenceDefaults
import org.joda.time.DateTime
import qb.UserDataUseCase
import tb.NavigatorHelper
import tb.SharedPreferenceHelper
import y1.IncidenceView
import yd.StringUtil
import z1.ResponseCallback

class ProfilePresenter(
        profileContract: ProfileView, private val userDataUseCase: UserDataUseCase,
        private val navigatorHelper: NavigatorHelper,
        private val sharedPreferences: SharedPreferenceHelper
) : EuskoTrenBasePresenter<ProfileView>(profileContract)  {
    /**
     * Starts at the current instant; setDate replaces it and showDatePicker hands it to the view
     * as the initial value.
     */
    private var selectedDate = DateTime()
    /**
     * Becomes true when the loaded profile already has a user id, and is passed to onProfileSaved
     * so the view can tell an update from a first save; nothing in this class clears it.
     */
    private var pendingUpdate = false
    /**
     * Assigned only in loadUserProfile, so calling showCurrentUserId before onStart throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentUserId: String
    private fun loadUserProfile() {
        val defaultJSON: String = Gson().toJson(IncidenceDefaults().toDto())
        val json = sharedPreferences.getString(SharedPreferenceHelper.userProfileKey, defaultJSON)
        val user: IncidenceDefaults = IncidenceDefaults.fromDto(Gson().fromJson(json, UserRequestDTO::class.java))
        // A stored user id means the profile already exists
        if (!StringUtil.isBlank(user.idUser)) {
            user.registered = true
            pendingUpdate = true
        }
        // Blank for a profile that was never saved, since only a successful save stores an id.
        currentUserId = user.idUser
        getView()?.showUserProfile(user)

    }

    fun showCurrentUserId() {
        getView()?.showUserId(currentUserId)
    }
    fun navigateBack() = navigatorHelper.goBack()
    fun saveUserProfile(userProfile: IncidenceDefaults) {
        val userRequest: UserRequestDTO = userProfile.toDto()
        val profileView: IncidenceView? = getView()
        profileView?.showLoading(true)
        userDataUseCase.saveUser(userRequest, object : ResponseCallback<String>() {
            override fun onSuccess(identifier: String) {
                super.onSuccess(identifier)
                // The id returned by the server is written into the request before persisting, so
                // the next load finds a non-blank id and marks the profile registered.
                userRequest.setId_user(identifier)
                val json: String = Gson().toJson(userRequest)
                sharedPreferences.putString(SharedPreferenceHelper.userProfileKey, json)
                getView()?.showLoading(false)
                // pendingUpdate reflects what was stored when the profile was loaded, not the
                // result of this save.
                getView()?.onProfileSaved(pendingUpdate)
            }

            override fun onError(code: Int?, message: String?, error: Throwable?) {
                super.onError(code, message, error)
                getView()?.showLoading(false)
                getView()?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, error, ErrorKey.FAIL_SEND_DATA.toString())
            }
        })
    }

    override fun onStart() = loadUserProfile()
    fun showDatePicker() {
        getView()?.showDatePicker(selectedDate)
    }
    fun setDate(year: Int, month: Int, dayOfMonth: Int) {
        // Each setCopy returns a new DateTime and keeps the time of day; month is applied before
        // day, so a day of 31 is first clamped to 30 when month 4 is set, then replaced by
        // dayOfMonth, and an out-of-range dayOfMonth makes Joda throw.
        selectedDate = selectedDate.year().setCopy(year).monthOfYear().setCopy(month).dayOfMonth().setCopy(dayOfMonth)
        getView()?.showDate(selectedDate)
    }

}
