/*
 * Abstract RecyclerView adapter that keeps its own copy of a list of items and leaves each row's
 * drawing to subclasses through bindItem. Every row inflates the same layoutId and gets a holder
 * wired to the shared searchCallback, so taps on any row reach one listener.
 */
package app.lists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SearchAdapter<T>(
    private val searchCallback: SearchCallback<T>,
    private val layoutId: Int
) : RecyclerView.Adapter<SearchAdapter<T>.SearchViewHolder>() {

    private val items: MutableList<T> = mutableListOf()

    /**
     * The backing list is refilled in place, and the subclass gets it through onItemsChanged
     * before the redraw, so whatever the hook leaves in that list is what gets shown.
     */
    fun updateItems(value: List<T>) {
        items.clear()
        items.addAll(value)
        onItemsChanged(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return SearchViewHolder(itemView, searchCallback)
    }

    /**
     * Called when the items of the adapter are changed.
     */
    abstract fun onItemsChanged(items: MutableList<T>)

    /**
     * Binds the view for a given item.
     */
    abstract fun bindItem(item: T, itemView: View)

    inner class SearchViewHolder(
        itemView: View,
        callback: SearchCallback<T>
    ) : SearchItemViewHolder<T>(itemView, callback) {

        override fun bindItemView(itemView: View) {
            // item is not null here because bind in the base holder stores it before calling
            // bindItemView.
            bindItem(item!!, itemView)
        }
    }
}
