/*
 * Lists a search's journeys, followed by one footer row whose tap calls onRetry. While loading,
 * the adapter has no rows at all. setItems ends loading and shows the list, so even an empty
 * result shows the footer alone. Each row shows departure and arrival times, a next-day mark, the
 * duration and a transfer summary, and passed journeys are faded.
 */
package coursedetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.helpers.DateUtils
import app.transfer.TransferContainer
import eus.euskotren.app.R

/**
 * The journeys of a search, one row each (departure, arrival, duration, lines; passed ones marked), and below
 * them a footer that loads the next day's journeys.
 */
class CourseDetailAdapter(
    private val context: Context,
    private val onClick: (TransferContainer) -> Unit,
    private val onRetry: () -> Unit,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<TransferContainer> = emptyList()
    /**
     * Starts true, so nothing shows until setItems or clear is called.
     */
    private var loading = true

    /** Waits for the journeys: no rows, no footer. */
    fun load() {
        loading = true
        items = emptyList()
        notifyDataSetChanged()
    }

    fun setItems(items: List<TransferContainer>) {
        loading = false
        this.items = items
        recyclerView.visibility = View.VISIBLE
        notifyDataSetChanged()
    }

    fun hide() {
        recyclerView.visibility = View.GONE
    }

    /** No journeys: only the next-day footer. */
    fun clear() {
        setItems(emptyList())
    }

    fun refresh() = notifyDataSetChanged()

    /**
     * With 3 journeys, positions 0–2 are rows and position 3 is the footer.
     */
    override fun getItemViewType(position: Int) = if (position < items.size) ROW else FOOTER

    /**
     * Loading hides the footer as well; otherwise there is always one extra position for it.
     */
    override fun getItemCount() = if (loading) 0 else items.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == ROW) R.layout.vholder_course_schedule else R.layout.vholder_course_next_day
        // These are plain holders, so the views are looked up on each bind.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (position >= items.size) {
            // The footer bind only sets the retry tap; nothing else in the footer changes.
            view.setOnClickListener { onRetry() }
            return
        }
        val item = items[position]
        val schedule = item.mainSchedule
        view.findViewById<TextView>(R.id.departureTime).text = schedule.stopOriginDate.toString(DateUtils.timePattern())
        // Compares calendar days, so a 23:50 departure that arrives at 00:20 gets the next-day
        // mark.
        val nextDay = schedule.stopDestinationDate.toLocalDate().isAfter(schedule.stopOriginDate.toLocalDate())
        view.findViewById<TextView>(R.id.arrivalTime).text = schedule.stopDestinationDate.toString(DateUtils.timePattern()) +
            if (nextDay) " " + context.getString(R.string.next_day_mark) else ""
        val period = schedule.getInterval().toPeriod()
        view.findViewById<TextView>(R.id.duration).text = DateUtils.formatPeriod(period)
        view.findViewById<TextView>(R.id.lineSummary).text = item.buildTransferSummary(context)
        view.findViewById<TextView>(R.id.passedLabel).visibility = if (schedule.hasSchedulePassed) View.VISIBLE else View.GONE
        // Passed journeys are labelled and faded to half opacity, but they still open on tap.
        view.alpha = if (schedule.hasSchedulePassed) 0.5f else 1f
        item.applyContentDescription(view)
        view.setOnClickListener { onClick(item) }
    }

    private companion object {
        const val ROW = 0
        const val FOOTER = 1
    }
}
