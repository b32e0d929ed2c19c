/*
 * Shows the privacy policy screen under a custom toolbar whose close icon ends the activity.
 * onCreate sets the status bar colour, inflates the layout and only then wires the views. That
 * order matters because setupViews looks up its views by id in the inflated layout. Each resume
 * reports the screen to analytics.
 */
package eus.euskotren.app.features.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import eus.euskotren.app.EuskotrenActivityDelegate
import eus.euskotren.app.R
import fa.IdResources
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import tb.Analytics
import tb.StatusBarHelper
import y1.EuskotrenActivity

class PolicyActivity : EuskotrenActivity() {

    /**
     * Koin injects the delegate with this activity as its parameter, and createDelegate returns
     * it.
     */
    private val delegate: EuskotrenActivityDelegate by inject { parametersOf(this) }

    override fun createDelegate() = delegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setStatusBarColor(this, R.color.base_700)
        setContentView(R.layout.activity_policy)
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(this, "Politica privacidad")
    }

    private fun setupViews() {
        setSupportActionBar(findViewById<Toolbar>(IdResources.idToolbarPolicy))

        // The built-in title is turned off and custom views are enabled, so the layout's own title
        // text and close icon are shown instead.
        supportActionBar!!.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
        }

        findViewById<AppCompatImageView>(IdResources.idBackIconPolicy).apply {
            setImageResource(R.drawable.ic_close_white)
            this.visibility = View.VISIBLE
            setOnClickListener {
                onBackClick(this@PolicyActivity, it)
            }
        }

        findViewById<AppCompatTextView>(IdResources.idTitlePolicy).apply {
            text = getString(R.string.privacy_policy)
        }
    }

    private fun onBackClick(activity: PolicyActivity, view: View) {
        activity.finish()
    }
}
