/*
 * Settings tab view. It connects its four rows to the presenter and shows who is signed in. The
 * session text is refreshed by reload, which Main calls when the tab is shown again and which also
 * runs after any activity result, since a screen started from here may change the signed-in user.
 */
package settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.BaseLocationFragment
import eus.euskotren.app.R
import eus.euskotren.app.features.settings.SettingsPresenter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import settingsview.SettingsSession

/** Main's settings tab. */
class SettingsFragment : BaseLocationFragment<SettingsPresenter>(), SettingsSession {

    override val presenter: SettingsPresenter by inject { parametersOf(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment itself is passed so the profile screen can be started from it and its
        // result comes back to onActivityResult here.
        view.findViewById<View>(R.id.settingsProfile).setOnClickListener { presenter.onProfileClicked(this) }
        view.findViewById<View>(R.id.settingsNotifications).setOnClickListener { presenter.onPushClicked() }
        view.findViewById<View>(R.id.settingsPolicy).setOnClickListener { presenter.onPolicyClicked() }
        view.findViewById<View>(R.id.settingsAppSettings).setOnClickListener { presenter.onAppSettingsClicked() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads after every result, whatever the request code or result code.
        reload()
    }

    /** Main calls it when the tab is shown again: the signed-in user may have changed. */
    fun reload() {
        // Skipped while the fragment has no view, because showSession needs one.
        if (view != null) presenter.reload()
    }

    override fun showSession(email: String?) {
        // A null email shows the not-signed-in text; otherwise the email is placed into the
        // signed-in format string.
        requireView().findViewById<TextView>(R.id.settingsSession).text =
            email?.let { getString(R.string.settings_signed_in_as, it) } ?: getString(R.string.settings_not_signed_in)
    }
}
