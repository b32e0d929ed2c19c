/*
 * Hosts a swipeable tab pager whose pages come from LinesPagerAdapter. Its tab labels and screen
 * logging change when accessibility is enabled. onViewCreated sets up the pager, links it to the
 * tab strip and registers a page callback. Each page selection logs a screen name, and onDestroy
 * unregisters that callback.
 */
package app.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.helpers.isAccessibilityEnabled
import app.helpers.logFragmentScreen
import app.lines.LinesPagerAdapter
import app.ui.DelegatingFragment
import eus.euskotren.app.EuskotrenFragmentDelegate
import eus.euskotren.app.R
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class TabsFragment : DelegatingFragment() {

    /**
     * The delegate is resolved lazily on first use, with the hosting activity as its parameter.
     * requireActivity throws if the fragment is not attached, so the delegate must not be read
     * before attachment.
     */
    private val delegate: EuskotrenFragmentDelegate by inject { parametersOf(requireActivity()) }
    override val fragmentDelegate get() = delegate

    // Views are looked up directly, so there is no cache to clear.
    override fun clearViews() {}

    private lateinit var fragmentsAdapter: LinesPagerAdapter

    /**
     * Kept in a field so that onDestroy can unregister this same instance.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updateTitle()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tabs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    private fun setupViewPager() {
        val activity = requireActivity()
        fragmentsAdapter = LinesPagerAdapter(activity, this)

        // The adapter must be set before the mediator attaches, because attaching requires a pager
        // that already has an adapter.
        requireView().findViewById<ViewPager2>(R.id.tabs_pager).adapter = fragmentsAdapter

        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tabs_layout), requireView().findViewById<ViewPager2>(R.id.tabs_pager)) { tab, position ->
            tab.text = getTabTitle(position)
        }.attach()

        // Tab taps are forwarded to the pager by the mediator, so they also reach onPageSelected
        // and are logged.
        requireView().findViewById<ViewPager2>(R.id.tabs_pager).registerOnPageChangeCallback(pageChangeListener)
    }

    /**
     * With accessibility on there are two tabs, Lines then Stations. Otherwise there are three:
     * Plan, Lines, Stations. Any position beyond the listed ones falls through to Stations.
     */
    private fun getTabTitle(position: Int): String =
        if (requireActivity().isAccessibilityEnabled()) {
            when (position) {
                0 -> requireActivity().getString(R.string.lines)
                else -> requireActivity().getString(R.string.stations)
            }
        } else {
            when (position) {
                0 -> requireActivity().getString(R.string.plan)
                1 -> requireActivity().getString(R.string.lines)
                else -> requireActivity().getString(R.string.stations)
            }
        }
    private fun updateTitle() {
        // the accessible pager has no Plan page: its pages are Lines and Stations
        when (requireView().findViewById<ViewPager2>(R.id.tabs_pager).currentItem + if (requireActivity().isAccessibilityEnabled()) 1 else 0) {
            0 -> logFragmentScreen("Plano")
            1 -> logFragmentScreen("Lineas")
            2 -> logFragmentScreen("Estaciones")
        }
    }

    override fun onDestroy() {
        view?.findViewById<ViewPager2>(R.id.tabs_pager)?.unregisterOnPageChangeCallback(pageChangeListener)
        super.onDestroy()
    }
}
