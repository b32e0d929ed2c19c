/*
 * Shows saved favourites and saved stops as rows in a RecyclerView. setItems swaps in the whole
 * list, onCreateViewHolder inflates one row layout, and bind fills it according to the item's
 * type. FAVOURITE rows show origin and destination names with a line icon. STOP rows show one stop
 * name with a stop icon and hide the subtitle. Both row types get a mode label, and taps on the
 * row or on its delete button pass the bound item to the two constructor callbacks.
 */
package saved.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.helpers.TransportMode
import com.bumptech.glide.Glide
import eus.euskotren.app.R
import app.saved.model.SavedFavoriteInfo
import app.saved.model.SavedFavoriteType

class SavedFavouritesAdapter(
    val clickListener: (SavedFavoriteInfo) -> Unit,
    val deleteButtonListener: (SavedFavoriteInfo) -> Unit
) : RecyclerView.Adapter<SavedFavouritesAdapter.FavouritePlanViewHolder>()
{
    /**
     * Starts empty, so getItemCount reports 0 until setItems is called.
     */
    private var items: List<SavedFavoriteInfo> = emptyList()

    override fun onBindViewHolder(holderFavouritePlan: FavouritePlanViewHolder, position: Int) {
        // position is always below items.size, because getItemCount reports that size to
        // RecyclerView.
        holderFavouritePlan.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavouritePlanViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row's layout params are resolved.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.vholder_saved,
            parent,
            false
        )
        return FavouritePlanViewHolder(view)
    }

    fun setItems(value: List<SavedFavoriteInfo>) {
        items = value
        // The list is replaced with no diffing, so every visible row is rebound and no per-item
        // animations run.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class FavouritePlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(savedItem: SavedFavoriteInfo) {
            // Types other than FAVOURITE and STOP fill no views here; only the click listeners
            // below are set for them.
            when(savedItem.type) {
                SavedFavoriteType.FAVOURITE -> {
                    bindFavouriteRow(savedItem).also {
                        itemView.findViewById<AppCompatTextView>(R.id.modeLabel).text = getFavouriteModeLabel(savedItem)
                    }
                }
                SavedFavoriteType.STOP -> {
                    bindStopRow(savedItem).also {
                        itemView.findViewById<AppCompatTextView>(R.id.modeLabel).text = getStopModeLabel(savedItem)
                    }
                }
                else -> {}
            }



            // Listeners are set again on every bind, so a reused holder's lambdas capture the item
            // it now shows.
            itemView.findViewById<AppCompatImageView>(R.id.deleteButton).setOnClickListener {
                deleteButtonListener(savedItem)
            }

            itemView.setOnClickListener {
                clickListener(savedItem)
            }
        }

        /**
         * A single colour is used only when origin and destination share a mode. For example,
         * RAIL_WAY to BILBAO_TRAM gives grey, and BILBAO_TRAM to VITO_TRAM also gives grey. With
         * no searchCourseInfo both modes are null, which compare equal and fall to the grey else
         * branch.
         */
        private fun getFavouriteIcon(item: SavedFavoriteInfo):Int{
            val origMode = item.searchCourseInfo?.originStation?.mode
            val destMode = item.searchCourseInfo?.destinationStation?.mode

            if(origMode == destMode){
                return when(origMode){
                    TransportMode.RAIL_WAY -> R.drawable.ic_line_blue
                    TransportMode.BILBAO_TRAM,
                    TransportMode.VITO_TRAM -> R.drawable.ic_line_green
                    TransportMode.FUNI_REINETA -> R.drawable.ic_line_blue
                    else -> {
                        R.drawable.ic_line_grey
                    }
                }
            }else{
                return R.drawable.ic_line_grey
            }
        }

        private fun getFavouriteModeLabel(item: SavedFavoriteInfo):String{
            val origMode = item.searchCourseInfo?.originStation?.mode
            val destMode = item.searchCourseInfo?.destinationStation?.mode

            // Uses the same rule as the icon: mixed modes, or null modes, fall back to the
            // all-ways label.
            if(origMode == destMode){
                return when(origMode){
                    TransportMode.RAIL_WAY -> itemView.context.getString(R.string.train)
                    TransportMode.BILBAO_TRAM -> itemView.context.getString(R.string.tram)+" "+itemView.context.getString(R.string.bilbao)
                    TransportMode.VITO_TRAM -> itemView.context.getString(R.string.tram)+" "+itemView.context.getString(R.string.vitoria_gasteiz)
                    TransportMode.FUNI_REINETA -> itemView.context.getString(R.string.funicular_reineta)
                    else -> { itemView.context.getString(R.string.mode_all_ways) }
                }
            }else{
                return itemView.context.getString(R.string.mode_all_ways)
            }
        }

        private fun getStopModeLabel(item: SavedFavoriteInfo):String{
            // A null stop gives a null mode, which reaches the else branch and the all-ways label.
            val mode = item.stop?.mode
            return when(mode){
                TransportMode.RAIL_WAY -> itemView.context.getString(R.string.train)
                TransportMode.BILBAO_TRAM -> itemView.context.getString(R.string.tram)+" "+itemView.context.getString(R.string.bilbao)
                TransportMode.VITO_TRAM -> itemView.context.getString(R.string.tram)+" "+itemView.context.getString(R.string.vitoria_gasteiz)
                TransportMode.FUNI_REINETA -> itemView.context.getString(R.string.funicular_reineta)
                else -> { itemView.context.getString(R.string.mode_all_ways) }
            }
        }
        private fun getStopIcon(item: SavedFavoriteInfo): Int {
            // Rail and the funicular share the blue stop icon, both trams share the green one, and
            // anything else, including null, gets grey.
            return when(item.stop?.mode){
                TransportMode.RAIL_WAY -> R.drawable.ic_stop_blue
                TransportMode.BILBAO_TRAM,
                TransportMode.VITO_TRAM -> R.drawable.ic_stop_green
                TransportMode.FUNI_REINETA -> R.drawable.ic_stop_blue
                else ->{
                    R.drawable.ic_stop_gray
                }
            }

        }

        private fun bindFavouriteRow(item: SavedFavoriteInfo) {
            // Glide loads the drawable resource id into the row's icon view, with the request tied
            // to this row's view.
            Glide.with(itemView)
                .load(getFavouriteIcon(item))
                .into(itemView.findViewById<AppCompatImageView>(R.id.icon))

            itemView.findViewById<AppCompatTextView>(R.id.title).text =
                item.searchCourseInfo?.originStation?.name
            itemView.findViewById<AppCompatTextView>(R.id.subtitle).apply {
                text = item.searchCourseInfo?.destinationStation?.name
                // Visibility is set back explicitly because bindStopRow hides the subtitle and
                // holders are reused between row types.
                visibility = View.VISIBLE
            }
        }

        private fun bindStopRow(item: SavedFavoriteInfo) {

            Glide.with(itemView).load(getStopIcon(item))
                .into(itemView.findViewById<AppCompatImageView>(R.id.icon))

            itemView.findViewById<AppCompatTextView>(R.id.title).text =
                item.stop?.name

            // GONE rather than INVISIBLE, so a stop row takes no space for the missing subtitle.
            itemView.findViewById<AppCompatTextView>(R.id.subtitle).visibility = View.GONE
        }

    }
}
