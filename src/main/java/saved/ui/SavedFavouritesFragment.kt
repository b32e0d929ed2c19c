/*
 * Screen that lists saved items under two tabs, backed by a presenter that Koin injects with this
 * fragment as its view. onCreateView inflates the layout and fills the empty-state block.
 * onViewCreated attaches the adapter, calls presenter.onViewReady, then tags the tabs and forwards
 * each tab selection as a filter string. The presenter answers through showFavourites or
 * showEmptyState. A row tap goes to onItemClicked, while a delete tap first opens a confirmation
 * dialog.
 */
package saved.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.BaseLocationFragment
import app.helpers.ContainerDialog
import app.helpers.TransportMode
import com.google.android.material.tabs.TabLayout
import eus.euskotren.app.R
import eus.euskotren.app.features.saved.FavouritePlanSavedListPresenter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.saved.model.SavedFavoriteInfo

class SavedFavouritesFragment(): BaseLocationFragment<FavouritePlanSavedListPresenter>(), SavedFavouritesView {
    /**
     * Lazy, so the adapter is built on first use in setupRecyclerView and then kept for the life
     * of this fragment instance.
     */
    private val adapter by lazy {
        SavedFavouritesAdapter(clickListener = { item ->
            openFavourite(item)
        }, deleteButtonListener = { item ->
            showDeleteDialog(item)
        })
    }

    private fun showDeleteDialog(item: SavedFavoriteInfo) {
        val mode = app.helpers.AppSettings.currentMode()
        // The theme follows the app-wide current mode, not the item's mode. As a when expression
        // with no else, it must list every TransportMode, so a new mode needs a branch here.
        val theme = when (mode) {
            TransportMode.RAIL_WAY,
            TransportMode.FUNI_REINETA -> R.style.DialogsThemeBlueTheme
            TransportMode.BILBAO_TRAM,
            TransportMode.VITO_TRAM -> R.style.DialogsThemeGreenTheme
            TransportMode.BUS -> R.style.DialogsThemeBusTheme
            TransportMode.ALL_MODES_WAY -> R.style.DialogsThemeGreyBlueTheme
        }

        val dialog = ContainerDialog(
            R.layout.standard_container_dialog,
            theme
        )

        // Prefers the route origin and falls back to the stop name; only the STOP message below
        // uses it.
        val itemStopName= item.searchCourseInfo?.originStation?.name ?: item.stop?.name
        val dialogMessage = when (item.type) {
            app.saved.model.SavedFavoriteType.PLAN,
            app.saved.model.SavedFavoriteType.FAVOURITE -> {
                // PLAN and FAVOURITE items must carry searchCourseInfo, otherwise this throws
                // NullPointerException. The destination name is passed before the origin name into
                // the format string.
                val search = item.searchCourseInfo!!
                getString(R.string.delete_route_favourite_description, search.destinationStation.name, search.originStation.name)
            }
            app.saved.model.SavedFavoriteType.STOP -> getString(R.string.delete_favourite_description, itemStopName)
        }

        dialog.setConfig(
            ContainerDialog.DialogConfig(
                title = getString(R.string.delete_favourite),
                message = dialogMessage,
                negativeButton = getString(R.string.cancel),
                positiveButton = getString(R.string.delete)
            )
        )

        dialog.setListener(object : ContainerDialog.Listener {
            // Only confirming deletes; cancelling leaves the dialog with no call to the presenter.
            override fun onConfirmClick(dialogName: String) {
                super.onConfirmClick(dialogName)
                presenter.onDeleteButtonClicked(item)
            }
        })

        dialog.show(parentFragmentManager, "")
    }


    /**
     * parametersOf(this) hands this fragment to the presenter's Koin definition; by inject
     * resolves it lazily on first access.
     */
    override val presenter: FavouritePlanSavedListPresenter by inject { parametersOf(this) }

    /**
     * Set in onCreateView. Because inflate with attachToRoot true returns the root, this is the
     * lrv_empty_view container, not the inflated child.
     */
    lateinit var emptyView : View
    /**
     * These getters search the view tree on each access, and requireView throws when no view
     * exists.
     */
    private val recyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    private val tabLayout get() = requireView().findViewById<TabLayout>(R.id.tabLayout)
    private val lrv_empty_view get() = requireView().findViewById<View>(R.id.lrv_empty_view)

    private fun openFavourite(item: SavedFavoriteInfo) {
        presenter.onItemClicked(item)
    }

    private fun setupRecyclerView() {
        this.recyclerView.layoutManager = LinearLayoutManager(context)
        this.recyclerView.adapter = adapter

        // Called after the adapter is attached, so a result the presenter pushes straight away has
        // a list to land in.
        presenter.onViewReady()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()

        // The tab tag is the filter passed to the presenter
        tabLayout.getTabAt(0)!!.tag = "1"
        // The `!!` fails if the layout has fewer than two tabs. The value "1" is the same one
        // showEmptyState tests for.
        tabLayout.getTabAt(1)!!.tag = "2"
        tabLayout.addOnTabSelectedListener(object:  TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Only a selection triggers filtering, and reselecting a tab does nothing. A tab
                // without a String tag would throw here.
                presenter.filterByTab(tab.tag!! as String)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.fragment_saved_layout, container, false)
        emptyView = layoutInflater.inflate(R.layout.layout_empty_saveditems, view.findViewById(R.id.lrv_empty_view), true)

        // Default text, matching the first tab, until showEmptyState picks the text for the
        // current tab.
        emptyView.findViewById<TextView>(R.id.emptyText).text = getString(R.string.empty_favourite_info)
        emptyView.findViewById<ImageView>(R.id.emptyImage).setImageResource(R.drawable.ic_empty_favourite)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showFavourites(favourites: List<SavedFavoriteInfo>) {
        // The list and the empty block are always toggled together, so only one of them is visible
        // at a time.
        recyclerView.visibility = View.VISIBLE
        lrv_empty_view.visibility = View.GONE

        adapter.setItems(favourites)
    }

    override fun showEmptyState(tabNumber :String) {
        recyclerView.visibility = View.GONE

        // Any tab value other than "1" gets the stop-specific empty text.
        if (tabNumber == "1") {
            emptyView.findViewById<TextView>(R.id.emptyText).text = getString(R.string.empty_favourite_info)
        }else{
            emptyView.findViewById<TextView>(R.id.emptyText).text = getString(R.string.empty_stop_info)
        }

        lrv_empty_view.visibility = View.VISIBLE
    }
}
