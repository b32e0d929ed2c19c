/*
 * Lets the user pick a train number from an array handed in under KEY_SEARCH, then returns the
 * chosen entry under the same key with RESULT_OK. readIntent copies the array into items and shows
 * it. onQueryChanged filters items by whether the number's text contains the typed query, and
 * bindItemView shows the number as text in each row.
 */
package eus.euskotren.app.features.incidences.search

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import eus.euskotren.app.R
import eus.euskotren.app.data.model.NumberTrainDTO
import eus.euskotren.app.features.various.view.BaseSearchActivity
import app.helpers.ActivityNavigator

class TransportNumbersSearchActivity : BaseSearchActivity<NumberTrainDTO>(R.layout.vholder_stations_search) {

    override fun onQueryChanged(newString: String) {
        // Numbers are matched as text, so typing "12" keeps 12, 120 and 312.
        val filteredList = items?.filter { it.number.toString().contains(newString, ignoreCase = true) }
        adapter.updateItems(filteredList!!.toMutableList())
    }

    override fun returnSelectedItem(searchItem: NumberTrainDTO) {
        val data = Intent()
        data.putExtra(ActivityNavigator.KEY_SEARCH, searchItem)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun bindItemView(item: NumberTrainDTO, itemView: View) {
        itemView.findViewById<AppCompatTextView>(R.id.searchItemText).text = item.number.toString()
    }

    override fun onItemsLoaded(list: MutableList<NumberTrainDTO>) {
        if (list.size > 1) {
            list.sortWith(TrainNumberComparator())
        }
    }

    override fun readIntent(intent: Intent?) {
        // Recojo los parametros necesarios:
        intent?.let {
            // Recupero los datos necesarios del intent
            val output = (intent.getSerializableExtra(ActivityNavigator.KEY_SEARCH))
            if (output != null) {
                // Unlike the header-station search, this path does not sort, so entries keep the
                // order of the incoming array.
                items = (output as Array<NumberTrainDTO>).toMutableList()
                adapter.updateItems(items!!)
            }
        }
    }

    internal class TrainNumberComparator : Comparator<NumberTrainDTO> {
        override fun compare(o1: NumberTrainDTO, o2: NumberTrainDTO): Int {
            return compareValues(o1.number, o2.number)
        }
    }
}
