/*
 * Full-screen privacy-policy page with a custom toolbar whose close icon finishes the activity.
 * onCreate colours the status bar from the current transport mode, inflates the layout and then
 * styles the toolbar with that same mode's colour. Views are read through the findCachedView map.
 * Each resume logs the screen name.
 */
package eus.euskotren.app.features.settings.policy

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.helpers.UiHelper
import app.helpers.logActivityScreen
import app.ui.DelegatingActivity
import eus.euskotren.app.EuskotrenActivityDelegate
import eus.euskotren.app.R
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class PolicyActivity : DelegatingActivity() {

    /**
     * Maps view ids to views found once. Entries are never removed, so they stay valid only while
     * the same content view is set.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Koin resolves this lazily on first use and passes this activity as its parameter.
     */
    override val activityDelegate: EuskotrenActivityDelegate by inject { parametersOf(this) }

    private fun setupToolbar() {
        setSupportActionBar(
            findCachedView(R.id.toolbar) as Toolbar
        )
        // The title is drawn by toolbarTitle, so the action bar's own title is hidden. The !!
        // relies on setSupportActionBar having just set a bar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val mode = AppSettings.currentMode()
        (findCachedView(R.id.toolbar) as Toolbar).backgroundTintList =
            ContextCompat.getColorStateList(this, TransportMode.colorRes(mode))

        (findCachedView(R.id.toolbarLeftIcon) as AppCompatImageView)
            .setImageResource(R.drawable.ic_close_white)
        (findCachedView(R.id.toolbarLeftIcon) as AppCompatImageView).contentDescription = getString(R.string.close)
        (findCachedView(R.id.toolbarLeftIcon) as AppCompatImageView).visibility = View.VISIBLE
        (findCachedView(R.id.toolbarLeftIcon) as AppCompatImageView).setOnClickListener {
            onCloseClick(it)
        }
        (findCachedView(R.id.toolbarTitle) as AppCompatTextView)
            .text = getString(R.string.privacy_policy)
    }

    private fun onCloseClick(view: View) = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = AppSettings.currentMode()
        UiHelper.applyStatusBarColor(this, TransportMode.colorRes(mode))
        // This must run before setupToolbar. Until the layout is inflated, the lookups return null
        // and the casts there throw.
        setContentView(R.layout.activity_policy)
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        logActivityScreen("Politica privacidad")
    }

    /**
     * If findViewById returns null, the return inside the inline getOrPut leaves the function with
     * null and nothing is cached, so a later call looks again.
     */
    fun findCachedView(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) ?: return null }
}
