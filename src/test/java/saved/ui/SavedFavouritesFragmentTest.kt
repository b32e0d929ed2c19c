/*
 * Saves a route and a stop, then checks that the saved screen lists each on its own tab and
 * deletes the route once the dialog is confirmed. The route is saved by searching a journey for
 * tomorrow at nine and choosing the favourite menu item on the results, and the stop through
 * FavouritePlanSavedUseCase. The saved tab is reached through the bottom navigation, and rows are
 * read through the view holder at adapter position 0.
 */
package saved.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.basicdata.BasicDataUseCase
import app.helpers.ContainerDialog
import app.helpers.TransportMode
import app.saved.domain.FavouritePlanSavedUseCase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import course.searchJourney
import eus.euskotren.app.startMain
import eus.euskotren.app.BackendRule
import eus.euskotren.app.R
import eus.euskotren.app.awaitUntil
import eus.euskotren.app.features.course.courseDetail.CourseDetailActivity
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SavedFavouritesFragmentTest {

    @get:Rule val rule = BackendRule()

    @Test
    fun savedRouteAndStopAreListedAndTheRouteIsDeletedAfterConfirming() {
        val main = startMain()
        // The departure is tomorrow at 09:00, so the search always asks about a future time.
        val results = Robolectric.buildActivity(CourseDetailActivity::class.java, main.searchJourney("Matiko", "Durango", DateTime().plusDays(1).withTime(9, 0, 0, 0))).setup().get()
        // More than one result shows the search has loaded before the route is saved from its
        // menu.
        awaitUntil { (results.findViewById<RecyclerView>(R.id.acd_rv_next_schedules).adapter?.itemCount ?: 0) > 1 }
        shadowOf(results).clickMenuItem(R.id.mcda_favourite)
        val koin = GlobalContext.get()
        val stop = koin.get<BasicDataUseCase>().findStopById(102)!!
        // runBlocking holds the test until the flow the toggle returns has been collected to its
        // end.
        runBlocking { koin.get<FavouritePlanSavedUseCase>().toggleFavouriteStop(TransportMode.RAIL_WAY, stop).collect { } }

        main.findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId = R.id.mmabnv_saved
        var tab: SavedFavouritesFragment? = null
        // Only a resumed instance counts, so a fragment that is not yet or no longer showing is
        // skipped.
        awaitUntil { tab = main.supportFragmentManager.fragments.filterIsInstance<SavedFavouritesFragment>().firstOrNull { it.isResumed }; tab != null }
        val view = tab!!.requireView()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Looks the first row up anew on each call, since switching tabs rebinds the list.
        fun row() = list.findViewHolderForAdapterPosition(0)?.itemView
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        awaitUntil { row() != null }
        assertEquals(listOf("Matiko", "Durango"), listOf(row()!!.text(R.id.title), row()!!.text(R.id.subtitle)))

        // Tab 1 must show stop 102 by its name, and tab 0 the saved route again.
        view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        awaitUntil { row()?.text(R.id.title) == "Zazpikaleak" }
        view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        awaitUntil { row()?.text(R.id.title) == "Matiko" }

        row()!!.findViewById<View>(R.id.deleteButton).performClick()
        var dialog: ContainerDialog? = null
        awaitUntil { dialog = main.supportFragmentManager.fragments.filterIsInstance<ContainerDialog>().firstOrNull(); dialog != null }
        // The route is still listed while the dialog is open; only the positive button deletes it.
        assertEquals(1, list.adapter!!.itemCount)
        dialog!!.requireView().findViewById<View>(R.id.dialogPositiveButton).performClick()
        awaitUntil { list.visibility == View.GONE }
        // With its only route gone, the list is hidden and the empty text is shown instead.
        assertEquals("You have no saved routes yet.", view.text(R.id.emptyText))
    }
}
