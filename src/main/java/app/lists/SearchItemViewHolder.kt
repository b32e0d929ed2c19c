/*
 * Base row holder that remembers the item it last bound and reports taps on its search_item_layout
 * view to the callback; subclasses draw the row in bindItemView.
 */
package app.lists

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import eus.euskotren.app.R

abstract class SearchItemViewHolder<T>(
    itemView: View,
    searchItemCallback: SearchCallback<T>
) : RecyclerView.ViewHolder(itemView) {

    protected var item: T? = null
        private set

    init {
        itemView.findViewById<ConstraintLayout>(R.id.search_item_layout)
            .setOnClickListener {
                // Reads item at tap time, so a recycled row reports the item it currently shows.
                searchItemCallback.onItemSelected(item!!)
            }
    }

    fun bind(value: T) {
        item = value
        bindItemView(itemView)
    }

    abstract fun bindItemView(itemView: View)
}
