/*
 * Builds the incidences screen: fixed option rows (help improve, take care, Twitter, map, green
 * routes) and rows for dynamic sections, each forwarding its tap to the presenter. The presenter
 * is injected with this fragment as its parameter and reaches the screen through the
 * IncidencesView methods. Those methods build views inside the inflated fragment_incidences layout
 * through requireView(), so they only work after onCreateView has returned a view. Account
 * completion is launched through a launcher registered at construction, and its result comes back
 * to onIncidenceResult.
 */
package app.incidences

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import app.di.BaseLocationFragment
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.sections.DynamicSection
import com.google.android.material.snackbar.Snackbar
import eus.euskotren.app.R
import eus.euskotren.app.features.incidences.IncidencesFragmentPresenter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class IncidencesFragment : BaseLocationFragment<IncidencesFragmentPresenter>(),
    IncidencesView {

    /**
     * Resolved by Koin on first access, with this fragment passed as the parameter so the
     * presenter can call back into the view.
     */
    override val presenter: IncidencesFragmentPresenter by inject { parametersOf(this) }

    lateinit var mapOptionView: View

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * fragment reaches STARTED; launchForResult hands this launcher to the presenter.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onIncidenceResult(result)
    }

    override fun clearViews() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onViewsReady() {
        super.onViewsReady()
    }

    private fun onIncidenceResult(result: ActivityResult) {
        // The result of the launched activity is ignored
    }

    override fun showIncidenceSent() {
        // The Snackbar's own text is left empty; the inflated layout_snackbar, inserted at index 0
        // of the Snackbar layout, carries the visible message.
        val snackbar = Snackbar.make(requireView(), "", Snackbar.LENGTH_LONG)
        val parent = (snackbar.view as Snackbar.SnackbarLayout)

        val rootView = layoutInflater.inflate(R.layout.layout_snackbar, null)

        val titleView = rootView.findViewById<AppCompatTextView>(R.id.snackbarText)

        titleView.text = getString(R.string.snackbar_incidence_sended)

        parent.addView(rootView, 0)

        snackbar.show()

    }


    private fun onImproveClick(view: View) {
        presenter.onHelpImproveClicked()
    }

    private fun onCareClick(view: View) {
        presenter.onTakeCareOfTransportClicked()
    }

    private fun onTwitterClick(view: View) {
        presenter.openTwitterTimeline()
    }

    private fun onGreenRoutesClick(view: View) {
        val url = getString(R.string.green_routes_url)
        presenter.openUrl(url)
    }

    private fun onMapClick(view: View){
        presenter.openTransportInfoUrl()
    }

    /**
     * Inflates one row with no parent, so the caller must add the returned view to a container;
     * every fixed option and dynamic section row goes through here.
     */
    private fun createOptionView(text: String, iconRes: Int): View {
        val optionView = layoutInflater.inflate(R.layout.itemview_bottom_greyline, null)

        val textView = optionView.findViewById<AppCompatTextView>(R.id.optionTitle)
        val iconView = optionView.findViewById<AppCompatImageView>(R.id.optionIcon)

        textView.text = text
        iconView.setImageResource(iconRes)

        return optionView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_incidences, container, false)
    }

    /**
     * clearViews runs after the superclass has torn down the view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * A non-blank link wins over url, so a section with link "x" and url "y" goes to
     * openDynamicSectionLink; when both are blank the tap does nothing.
     */
    private fun onSectionClick(dynamicSection: DynamicSection, view: View) {
        if (!dynamicSection.link.isBlank()) {
            presenter.openDynamicSectionLink(dynamicSection)
        } else if (!dynamicSection.url.isBlank()) {
            presenter.openDynamicSection(dynamicSection)
        }
    }

    /**
     * Rows are appended to whatever dynamicSectionsContainer already holds, one row per section in
     * list order, each with the alert icon.
     */
    override fun showDynamicSections(dynamicSections: List<DynamicSection>) {
        dynamicSections.forEach {
            val optionView = createOptionView(it.title, R.drawable.ic_icon_alert)
            // The listener captures this iteration's section, so each row opens its own section.
            optionView.setOnClickListener { view -> onSectionClick(it, view) }

            requireView().findViewById<LinearLayout>(R.id.dynamicSectionsContainer).addView(optionView)
        }
    }

    override fun launchForResult() {
        presenter.openCompleteAccount(activityLauncher)
    }

    override fun asFragment(): Fragment {
        return this
    }

    /**
     * Rows appear in the order of the addView calls below: help improve, take care, Twitter, map,
     * then green routes. The green routes row is created after the map row but is still added
     * last.
     */
    override fun showOptions() {

        val helpImproveView = createOptionView(getString(R.string.help_improve), R.drawable.ic_icon_write)
        val takeCareView = createOptionView(getString(R.string.take_care), R.drawable.ic_icon_cuida)
            // In bus mode the take-care row is set to GONE, so it is still added to the container
            // but takes no space.
            if (AppSettings.currentMode() == TransportMode.BUS)
                takeCareView.visibility = View.GONE
        val twitterView = createOptionView(getString(R.string.twitter), R.drawable.ic_icon_twitter)
        // Kept in a lateinit field, so reading mapOptionView before showOptions has run throws
        // UninitializedPropertyAccessException.
        mapOptionView = createOptionView(getString(R.string.map), R.drawable.ic_icon_map)

        mapOptionView.visibility = View.VISIBLE


        val greenRoutesView = createOptionView(getString(R.string.green_routes), R.drawable.ic_green_route)

        helpImproveView.setOnClickListener { onImproveClick(it) }
        takeCareView.setOnClickListener { onCareClick(it) }
        twitterView.setOnClickListener { onTwitterClick(it) }
        greenRoutesView.setOnClickListener { onGreenRoutesClick(it) }
        mapOptionView.setOnClickListener { onMapClick(it)  }


        val optionsContainer = requireView().findViewById<LinearLayout>(R.id.optionsContainer)

        optionsContainer.addView(helpImproveView)
        optionsContainer.addView(takeCareView)
        optionsContainer.addView(twitterView)
        optionsContainer.addView(mapOptionView)
        optionsContainer.addView(greenRoutesView)
    }
}
