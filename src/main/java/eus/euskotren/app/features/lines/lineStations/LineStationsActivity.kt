/*
 * Shows the stations of one line. It applies the theme for the current transport mode, inflates
 * the layout and reads the Line from the intent extras. It then logs an analytics view, builds a
 * toolbar header with the line's name and code, and hosts LineStationsTabsFragment for that line.
 */
package eus.euskotren.app.features.lines.lineStations

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textview.MaterialTextView
import eus.euskotren.app.EuskotrenActivityDelegate
import eus.euskotren.app.R
import app.helpers.ActivityNavigator
import app.helpers.AnalyticsTracker
import app.helpers.AppSettings
import app.helpers.UiHelper
import linetabs.LineStationsTabsFragment
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.transit2.Line
import app.ui.DelegatingActivity

class LineStationsActivity : DelegatingActivity() {

    /**
     * Koin builds the delegate with this activity as its parameter, and the base class reaches it
     * through activityDelegate.
     */
    private val delegate: EuskotrenActivityDelegate by inject { parametersOf(this) }

    override val activityDelegate: EuskotrenActivityDelegate get() = delegate

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that views are inflated with the mode's
        // colours.
        setTheme(AppSettings.TransportModesDefaults.themeFor(AppSettings.currentMode()));
        super.onCreate(savedInstanceState);
    
        setContentView(R.layout.activity_line_stations);

        loadLine();
    }

    private fun loadLine() {
        val bundle = intent.extras
        // The line is passed under KEY_LINE by whatever started this screen.
        val lineStationsData = if (bundle != null) (bundle[ActivityNavigator.KEY_LINE]) else null
        val line = lineStationsData as Line;
        logLineView(line);
        setupHeader(line);
        showLineFragment(line)
    }

    /**
     * Reports the line view event for the opened line.
     */
    private fun logLineView(line: Line?) {
        if (line == null) return
        AnalyticsTracker.logLineView(this, line.name)
    }

    private fun showLineFragment(line: Line) {
        // replace, not add, leaves only one tabs fragment in the container.
        supportFragmentManager.beginTransaction().replace(R.id.als_fragment_container, LineStationsTabsFragment.newInstance(line))
            .commit()
    }

    private fun setupHeader(line: Line) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The built-in title is hidden because titleText shows the line name.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<AppCompatImageView>(R.id.backButton).setContentDescription(getString(R.string.back));
        findViewById<AppCompatTextView>(R.id.titleText).setText(line.name)
        // Lines with code "ZZ" get no code badge
        if (line.code != "ZZ") {
            UiHelper.bindLineText(this, findViewById<MaterialTextView>(R.id.lineCodeText), line)
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the title stays in place.
            findViewById<MaterialTextView>(R.id.lineCodeText).visibility = View.INVISIBLE
        }
        // The custom back button finishes the activity directly.
        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener { view -> onBackClick(this, view) }
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun onBackClick(activity: LineStationsActivity, view: View) {
        activity.finish();
    }
}
