/*
 * Keeps its own list of routes, which setRoutes refills, and binds each row's name and click
 * handler from that list.
 */
package greenroutes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.helpers.LanguageManager
import eus.euskotren.app.R
import eus.euskotren.app.features.basicDataControl.data.model.RouteLink

/** The routes of a green route, each by its name in the app's language; a tap gives the route to [onClick]. */
class SelectGreenRouteAdapter(
    private val context: Context,
    private val onClick: (RouteLink) -> Unit
) : RecyclerView.Adapter<SelectGreenRouteAdapter.RouteViewHolder>() {

    /**
     * setRoutes copies the elements into this list, so later changes to the caller's list do not
     * reach the adapter until setRoutes is called again.
     */
    private val routes = mutableListOf<RouteLink>()

    fun setRoutes(value: List<RouteLink>) {
        routes.clear()
        routes.addAll(value)
        // Every row is redrawn, because the old and new contents are not compared.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder =
        RouteViewHolder(LayoutInflater.from(context).inflate(R.layout.vholder_green_route, parent, false))

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        val route = routes[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.greenRouteName).text =
            route.getNameByLang(LanguageManager.getCurrentLanguage())
        holder.itemView.setOnClickListener { onClick(route) }
    }

    override fun getItemCount(): Int = routes.size

    class RouteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
