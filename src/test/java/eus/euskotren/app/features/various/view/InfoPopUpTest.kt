/*
 * Checks the information pop-up that ActivityNavigator opens with a message and a gotoProfile
 * flag. With the flag, the accept button offers to go to the profile and finishes with RESULT_OK;
 * without it, the cancel button is hidden, the accept button reads OK and the pop-up finishes with
 * RESULT_CANCELED.
 */
package eus.euskotren.app.features.various.view

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.helpers.ActivityNavigator
import app.helpers.TransportMode
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.startMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoPopUpTest {

    @get:Rule val rule = BackendRule()

    private fun open(gotoProfile: Boolean): InfoPopUpActivity {
        val main = startMain(TransportMode.RAIL_WAY)
        // Drains every activity the main screen started on launch, so the next started intent read
        // below is the pop-up's.
        while (shadowOf(main).nextStartedActivity != null) Unit
        ActivityNavigator(main).openInfoPopUp("Complete your profile", gotoProfile)
        // The intent openInfoPopUp just started is built by hand, as Robolectric does not launch
        // it.
        return Robolectric.buildActivity(InfoPopUpActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun goToProfileReturnsOk() {
        val popup = open(gotoProfile = true)
        // The title is the attention string, while the message passed to openInfoPopUp becomes the
        // body.
        assertEquals(popup.getString(R.string.attention), popup.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals("Complete your profile", popup.findViewById<TextView>(R.id.messageText).text.toString())
        val accept = popup.findViewById<TextView>(R.id.acceptButton)
        assertEquals(popup.getString(R.string.go_profile), accept.text.toString())
        accept.performClick()
        assertTrue(popup.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(popup).resultCode)
    }

    @Test
    fun aPlainMessageHasOnlyOkAndReturnsNothing() {
        val popup = open(gotoProfile = false)
        assertEquals(View.GONE, popup.findViewById<View>(R.id.cancelButton).visibility)
        val accept = popup.findViewById<TextView>(R.id.acceptButton)
        assertEquals(popup.getString(R.string.ok), accept.text.toString())
        accept.performClick()
        assertTrue(popup.isFinishing)
        // Accepting the plain message sets no result, so the activity's default RESULT_CANCELED
        // remains.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).resultCode)
    }
}
