/*
 * Lets the user pick one header station from a list passed in the launching intent's extra, shows
 * that list sorted by name, narrows it with a case-insensitive name filter and returns the chosen
 * station as the activity result. The list is stored in the shared items field, which filterByName
 * later reads, so loading must happen before any filtering; every list shown goes through
 * searchAdapter.
 */
package eus.euskotren.app.features.incidences

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import eus.euskotren.app.R
import eus.euskotren.app.data.model.HeaderStationsDTO
import search.BaseSearchActivity
import utils.NavigatorHelper

class HeadersStationSearchActivity : BaseSearchActivity<HeaderStationsDTO>(R.layout.vholder_stations_search) {

    /**
     * Orders stations by name with compareValues; both arguments must be non-null, since a null
     * element throws.
     */
    class NameComparator : Comparator<HeaderStationsDTO> {
        override fun compare(o1: HeaderStationsDTO?, o2: HeaderStationsDTO?): Int {
            return compareValues(o1!!.name, o2!!.name)
        }
    }

    class NameOrderComparator : Comparator<HeaderStationsDTO> {
        override fun compare(o1: HeaderStationsDTO?, o2: HeaderStationsDTO?): Int {
            return compareValues(o1!!.name, o2!!.name)
        }
    }

    /**
     * Sorting is skipped for lists of zero or one element, where the order cannot change.
     */
    override fun onItemsLoaded(list: MutableList<HeaderStationsDTO>) {
        if(list.size > 1)
            list.sortWith(NameComparator())
    }

    override fun loadItemsFromIntent(intent: Intent?) {
        intent?.let {
            val result = intent.getSerializableExtra(NavigatorHelper.headerStationsKey())
            result?.let {
                // The extra is cast to an array of stations and copied into a mutable list, which
                // becomes the unfiltered source for later filtering.
                items = (result as Array<HeaderStationsDTO>).toMutableList()
                val stations = items
                if(stations != null && stations.size > 1)
                    stations.sortWith(NameOrderComparator())
                searchAdapter.updateItems(items!!)
            }
        }
    }

    override fun filterByName(newString: String) {
        // Matching ignores case, so the query "ab" keeps a station named "XAbY"; an empty query
        // keeps every station.
        val newStationList = items?.filter{
            it.name.contains(newString, true)
        }
        searchAdapter.updateItems(newStationList!!.toMutableList())
    }

    override fun returnSelection(searchItem: HeaderStationsDTO) {
        Intent().let {
            // The selected station goes back under the same key used for the incoming list, and
            // finish() closes the screen only after the result is set.
            it.putExtra(NavigatorHelper.headerStationsKey(), searchItem)
            setResult(Activity.RESULT_OK, it)
            finish()
        }
    }

    override fun bindItemView(item: HeaderStationsDTO, itemView: View) {
        itemView.findViewById<AppCompatTextView>(R.id.tvName).text = item.name
    }
}
