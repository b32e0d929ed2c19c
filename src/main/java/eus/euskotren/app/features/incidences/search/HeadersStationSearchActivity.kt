/*
 * Lets the user pick one header station from a list passed in by the launching activity, then
 * returns it as the activity result. readIntent takes the station array from the KEY_SEARCH extra,
 * sorts it by name and fills both items and the adapter. onQueryChanged narrows items by a
 * case-insensitive match on the name, and bindItemView shows the name in each row.
 * returnSelectedItem sends the chosen station back under the same KEY_SEARCH key with RESULT_OK
 * and closes the screen.
 */
package eus.euskotren.app.features.incidences.search

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import eus.euskotren.app.R
import eus.euskotren.app.data.model.HeaderStationsDTO
import eus.euskotren.app.features.various.view.BaseSearchActivity
import app.helpers.ActivityNavigator

class HeadersStationSearchActivity : BaseSearchActivity<HeaderStationsDTO>(R.layout.vholder_stations_search) {

    override fun onQueryChanged(newString: String) {
        // Filtering always starts from the full items list, not the last filtered result, so
        // deleting characters widens the list again; for example "bil" matches any name containing
        // "Bil" in any case.
        val filteredList = items?.filter { it.name.contains(newString, ignoreCase = true) }
        adapter.updateItems(filteredList!!.toMutableList())
    }

    override fun returnSelectedItem(searchItem: HeaderStationsDTO) {
        val data = Intent()
        data.putExtra(ActivityNavigator.KEY_SEARCH, searchItem)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun bindItemView(item: HeaderStationsDTO, itemView: View) {
        itemView.findViewById<AppCompatTextView>(R.id.searchItemText).text = item.name
    }

    override fun onItemsLoaded(list: MutableList<HeaderStationsDTO>) {
        if(list.size>1){
            list.sortWith(StationNameComparator())
        }
    }

    override fun readIntent(intent: Intent?) {
        // Recojo los paramtros necesarios:
        intent?.let {
            // Recupero los datos necesarios del intent
            val output = (intent.getSerializableExtra(ActivityNavigator.KEY_SEARCH))
            if (output != null) {
                // The extra is read as an array of stations and copied into a mutable list so it
                // can be sorted in place.
                items = (output as Array<HeaderStationsDTO>).toMutableList()
                items?.let { if(it.size>1){it.sortWith(StationNameOrderComparator())}}
                adapter.updateItems(items!!)
            }
        }
    }

    internal class StationNameComparator : Comparator<HeaderStationsDTO> {
        override fun compare(o1: HeaderStationsDTO, o2: HeaderStationsDTO): Int {
            return compareValues(o1.name, o2.name)
        }
    }

    internal class StationNameOrderComparator : Comparator<HeaderStationsDTO> {
        override fun compare(o1: HeaderStationsDTO, o2: HeaderStationsDTO): Int {
            return compareValues(o1.name, o2.name)
        }
    }
}
