/*
 * Shows a list of fares in a RecyclerView. setRates swaps in a whole new list and redraws every
 * row, and each row fills its name and price views from the fare at its position.
 */
package coursedetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.transit.Rate
import eus.euskotren.app.R

/** The fares of a journey: one row per fare, its name and its price. */
class RatesAdapter(private val context: Context) : RecyclerView.Adapter<RatesAdapter.RateViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until setRates is called.
     */
    private var rates: List<Rate> = emptyList()

    fun setRates(rates: List<Rate>) {
        this.rates = rates
        // notifyDataSetChanged redraws every row, because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RateViewHolder(LayoutInflater.from(context).inflate(R.layout.vholder_rate, parent, false))

    override fun onBindViewHolder(holder: RateViewHolder, position: Int) {
        // The name is shown without leading or trailing spaces. The price is passed through the
        // rate_price format string instead of being shown raw.
        holder.itemView.findViewById<TextView>(R.id.rateName).text = rates[position].name.trim()
        holder.itemView.findViewById<TextView>(R.id.ratePrice).text =
            context.getString(R.string.rate_price, rates[position].price)
    }

    override fun getItemCount() = rates.size

    class RateViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
