/*
 * Keeps the latest device location, tagged with the stored user's id, and on an emergency call
 * saves it through the user-data use case, dials a number and opens the map launcher.
 * updateLocation must run before callEmergency for anything to be saved; otherwise only the dial
 * and the map launch happen, with hasLocation false. The location is held only in this presenter's
 * lastLocation field.
 */
package eus.euskotren.app.features.various.view

import android.location.Location
import com.google.gson.Gson
import eus.euskotren.app.EuskoTrenBasePresenter
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import jb.IncidenceDefaults
import qb.UserDataUseCase
import rb.IncidenceRequest
import sb.BasePopUpContract
import tb.MapLauncher
import tb.NavigatorHelper
import tb.SharedPreferenceHelper

class BasePopUpPresenter(
    basePopUpContract: BasePopUpContract,
    private val navigatorHelper: NavigatorHelper,
    private val sharedPreferenceHelper: SharedPreferenceHelper,
    private val userDataUseCase: UserDataUseCase
) : EuskoTrenBasePresenter<BasePopUpContract>(basePopUpContract) {

    /**
     * Stays null until updateLocation finds a non-blank user id; callEmergency uses it to decide
     * whether to save and what to pass as hasLocation.
     */
    private var lastLocation: IncidenceRequest? = null

    override fun onDetach() {
        view?.hideLoading()
    }

    fun callEmergency() {
        lastLocation?.let {
            userDataUseCase.saveLocation(emergencyData = it)
        }
        // Emergency services number
        navigatorHelper.dial(phoneNumber = "112")
        MapLauncher.launch(context = view?.getContext()!!, hasLocation = lastLocation != null)
    }

    fun updateLocation(location: Location) {
        val userId = loadUserId()
        // A blank id leaves lastLocation as it was, so an earlier location is kept rather than
        // cleared. Altitude is truncated, so 12.9 m is stored as 12.
        if (userId.isBlank().not()) {
            lastLocation =
                IncidenceRequest(
                    id_user = userId,
                    latitude = location.latitude,
                    longitude = location.longitude,
                    height = location.altitude.toInt()
                )
        }
    }

    // Reads the stored user, falling back to an empty default user
    private fun loadUserId(): String {
        // The default is turned into JSON so that, when nothing is stored under the key, it goes
        // through the same fromJson parsing as a stored value.
        val defaultUser = Gson().toJson(IncidenceDefaults().toDto())
        val key = SharedPreferenceHelper.getUserKey()
        val user: UserRequestDTO = Gson().fromJson(
            sharedPreferenceHelper.getString(key = key, defaultValue = defaultUser),
            UserRequestDTO::class.java
        )
        return user.id_user
    }

}
