/*
 * Callbacks the profile presenter makes into its screen: showing the user, the date picker and the
 * birth date, and reporting save and deletion outcomes.
 */
package app.profile

import app.ui.ScreenView
import org.joda.time.DateTime

/** The profile screen as its presenter sees it. */
interface ProfileHolder : ScreenView {
    fun showProfile(user: UserProfile)
    fun showDatePicker(dateTime: DateTime)
    fun showBirthDate(dateTime: DateTime)
    fun showInfo()
    fun requestCompleteAccount()
    fun collectFormData()
    fun confirmDeleteAccount()
    fun onAccountDeleted()
    fun onProfileSaved()
}
