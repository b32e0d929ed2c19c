/*
 * Binds each incidence type to a grid cell by looking up its text and icon by name at runtime.
 * Taps go to the onSelected callback supplied by the screen.
 */
package eus.euskotren.app.features.incidences.takeCareOfTransport

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import eus.euskotren.app.R
import incidences.TypeIncidence

/** The grid of incidence types: each shows its icon and name, and a tap picks it. */
class TypeIncidenceAdapter(
    private val types: List<TypeIncidence>,
    private val context: Context,
    private val onSelected: (TypeIncidence) -> Unit
) : RecyclerView.Adapter<TypeIncidenceAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.itemview_type_incidence, parent, false))

    override fun getItemCount() = types.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val type = types[position]
        val res = context.resources
        // getIdentifier turns the derived name into a resource id; for SMOKING the names are
        // incidence_smoking and ic_incidence_smoking. It returns 0 when no resource has that name,
        // so each enum value needs a string and a drawable named this way.
        holder.itemView.findViewById<AppCompatTextView>(R.id.typeIncidenceText)
            .setText(res.getIdentifier(TypeIncidence.stringName(type), "string", context.packageName))
        holder.itemView.findViewById<AppCompatImageView>(R.id.typeIncidenceIcon)
            .setImageResource(res.getIdentifier(TypeIncidence.drawableName(type), "drawable", context.packageName))
        // The listener captures this position's type and is replaced on every bind, so a recycled
        // cell never reports the type it showed before.
        holder.itemView.setOnClickListener { onSelected(type) }
    }
}
