/*
 * Chooses the pages of the lines screen. With accessibility on, it shows two pages: lines, then
 * all stations. Otherwise a station map comes first. getItemCount and createFragment read the same
 * flag, so positions and counts always match.
 */
package app.lines

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.helpers.isAccessibilityEnabled
import app.linemap.StationMapFragment
import app.stations.StationsListFragment

/**
 * Pager adapter for the lines screen. Default: Map, Lines, Stations. Accessibility:
 * two-page mode (Lines & Stations only).
 */
class LinesPagerAdapter(context: Context, fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Read once at construction, so the page set stays fixed for this adapter's lifetime.
     */
    private val twoTabMode: Boolean = context.isAccessibilityEnabled()

    override fun getItemCount(): Int = if (twoTabMode) 2 else 3

    override fun createFragment(position: Int): Fragment =
        if (twoTabMode) {
            when (position) {
                0 -> LinesTabFragment()
                else -> StationsListFragment.newInstance(null)
            }
        } else {
            when (position) {
                // In three-page mode every page shifts by one: 0 map, 1 lines, 2 stations.
                0 -> StationMapFragment.newInstance()
                1 -> LinesTabFragment()
                else -> StationsListFragment.newInstance(null)
            }
        }

}
