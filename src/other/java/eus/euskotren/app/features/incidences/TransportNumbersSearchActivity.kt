/*
 * Shows a searchable list of train numbers received as an intent extra, sorted ascending by
 * number. Typing filters the list on the number's digits, and tapping an item returns it to the
 * caller with RESULT_OK.
 */
package eus.euskotren.app.features.incidences

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import eus.euskotren.app.R
import eus.euskotren.app.data.model.NumberTrainDTO
import base.IdResources
import search.BaseSearchActivity
import helpers.NavigatorHelper

class TransportNumbersSearchActivity : BaseSearchActivity<NumberTrainDTO>(R.layout.vholder_stations_search) {
    override fun onListLoaded(list: MutableList<NumberTrainDTO>) {
        // Sorting is skipped for lists of zero or one item.
        if (list.size > 1) {
            list.sortWith(NumberComparator<NumberTrainDTO?>())
        }
    }

    override fun readIntentData(data: Intent?) {
        if (data != null) {
            val result = data.getSerializableExtra(NavigatorHelper.extraData())
            if (result != null) {
                // The extra must be an Array<NumberTrainDTO>; its copy becomes the full list that
                // searches filter.
                list = (result as Array<NumberTrainDTO>).toMutableList()
                adapter.setItems(list!!)
            }
        }
    }

    override fun onSearchTextChanged(newString: String) {
        val list = this.list
        // Filters the full list rather than the shown items, so clearing text restores everything;
        // for example, "12" matches 112 and 1203.
        adapter.setItems(list?.filter {
            it.number.toString().contains(newString, true)
        }!!.toMutableList())
    }

    override fun onItemSelected(searchItem: NumberTrainDTO) {
        val intent = Intent()
        // Same key the form presenter reads in readNumberTrain.
        intent.putExtra(NavigatorHelper.extraData(), searchItem)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun bindItem(item: NumberTrainDTO, itemView: View) {
        itemView.findViewById<AppCompatTextView>(IdResources.numberText).text = item.number.toString()
    }

}
