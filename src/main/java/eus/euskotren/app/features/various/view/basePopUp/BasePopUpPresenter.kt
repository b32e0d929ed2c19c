/*
 * Backs an SOS pop-up. It keeps the user's last position, tagged with the stored profile id. On an
 * emergency call it sends that position, dials the number and logs an analytics event. The
 * `location` field is the only state shared by these steps, so `saveLocation` must run before
 * `callEmergency` for a position to be sent. `getUserId` reads the profile JSON from preferences
 * and falls back to a serialized new `UserProfile`.
 */
package eus.euskotren.app.features.various.view.basePopUp

import android.location.Location
import com.google.gson.Gson
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import app.helpers.ActivityNavigator
import app.helpers.AnalyticsTracker
import app.helpers.PreferencesHelper
import app.location.UserLocation
import popup.BasePopUpContract
import app.profile.UserProfile
import userdata.UserDataUseCase

/**
 * Presents the [BasePopUpContract]
 */
class BasePopUpPresenter(
    basePopUpContract: BasePopUpContract,
    private val navigatorHelper: ActivityNavigator,
    private val sharedPreferenceHelper: PreferencesHelper,
    private val userDataUseCase: UserDataUseCase
) :
    EuskoTrenBasePresenter<BasePopUpContract>(
        basePopUpContract
    ) {
    // Fields
    private var location: UserLocation? = null

    override fun onViewReady() {
        view?.showContent()
    }

    //region public - callEmergency
    /**
     * Call emergency telephone number 112
     */
    fun callEmergency() {
        // Nothing is sent when no position has been stored yet, for example before any fix arrives
        // or when the user id is blank.
        location?.let {
            userDataUseCase.sendLocation(it)
        }
        navigatorHelper.dialPhone("112")
        // The flag records whether a position was available at the moment of the call.
        AnalyticsTracker.logSosRegistered(view?.getContext()!!, location != null)
    }
    //endregion

    //region public - saveLocation
    /**
     * Location of the user
     */
    fun saveLocation(location: Location) {
        getUserId().let {
            // A blank id means no position is kept, and any earlier stored position stays in
            // place.
            if (!it.isBlank()) {
                // `toInt` truncates the metre altitude toward zero, so 12.9 becomes 12.
                this.location = UserLocation(it, location.latitude, location.longitude, location.altitude.toInt())
            }
        }
    }
    //endregion

    //region private - getUserId
    private fun getUserId(): String {
        // If no profile is stored, the JSON of a new `UserProfile` is parsed instead, and its id
        // decides the result.
        val defaultJSON = Gson().toJson(UserProfile().toRequestDto())
        val userJSON = sharedPreferenceHelper.readString("KEY_PROFILE_PREF", defaultJSON)
        val userRequest = Gson().fromJson(userJSON, UserRequestDTO::class.java)
        // A null id becomes an empty string, which `saveLocation` treats as no user.
        return userRequest.id ?: ""
    }
    //endregion
}
