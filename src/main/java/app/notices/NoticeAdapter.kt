/*
 * Lists service notices, each row showing the notice's localized text and, while the app's current
 * mode is ALL_MODES_WAY, colored chips for the transport modes the notice affects. Chips are built
 * at bind time: each is inflated, given a fresh id, added to the row's modes layout and then
 * registered with the Flow helper that arranges them.
 */
package app.notices

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.helpers.AppSettings
import app.helpers.TransportMode
import app.transit2.Notice
import com.google.android.material.chip.Chip
import eus.euskotren.app.R

class NoticeAdapter(private val context: Context) :
    RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder>() {

    private val notices: MutableList<Notice> = mutableListOf()

    fun setNotices(value: List<Notice>) {
        notices.clear()
        notices.addAll(value)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return notices.size
    }

    override fun onBindViewHolder(holder: NoticeViewHolder, position: Int) {
        holder.bindNotice(notices[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder {
        // Rows are inflated with the context passed to the adapter, not the parent's.
        val itemView = LayoutInflater.from(context).inflate(R.layout.vholder_advices, parent, false)
        return NoticeViewHolder(context, itemView)
    }

    inner class NoticeViewHolder(private val context: Context, itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private fun showModes(notice: Notice) {
            itemView.findViewById<ConstraintLayout>(R.id.advice_modes_layout).visibility = View.VISIBLE
            // a recycled row drops the chips of its earlier notice (the layout's first child is the flow)
            itemView.findViewById<Flow>(R.id.advice_modes_flow).referencedIds = IntArray(0)
            // removeViews keeps index 0 and drops the rest: a flow plus three chips has childCount
            // 4, so indices 1 to 3 go; with only the flow left it removes nothing.
            itemView.findViewById<ConstraintLayout>(R.id.advice_modes_layout).let { it.removeViews(1, it.childCount - 1) }
            // An all-modes notice gets a single chip; otherwise each matching mode adds its own
            // chip, in the order RAIL_WAY, BILBAO_TRAM, VITO_TRAM, FUNI_REINETA.
            if (notice.isAllModes()) {
                addModeChip(TransportMode.ALL_MODES_WAY)
            } else {
                if (notice.isTrainMode()) {
                    addModeChip(TransportMode.RAIL_WAY)
                }
                if (notice.isTramBilbaoMode()) {
                    addModeChip(TransportMode.BILBAO_TRAM)
                }
                if (notice.isTramVitMode()) {
                    addModeChip(TransportMode.VITO_TRAM)
                }
                if (notice.isFunicularMode()) {
                    addModeChip(TransportMode.FUNI_REINETA)
                }
            }
        }

        fun bindNotice(notice: Notice) {
            itemView.findViewById<AppCompatTextView>(R.id.advice_text).text = notice.getLocalizedText()
            // In any other app mode showModes is not called, so the modes area keeps whatever
            // state it already has.
            if (AppSettings.currentMode() == TransportMode.ALL_MODES_WAY) {
                showModes(notice)
            }
        }

        private fun addModeChip(mode: TransportMode) {
            val chip = LayoutInflater.from(context).inflate(
                R.layout.item_chip,
                itemView.findViewById<ConstraintLayout>(
                    R.id.advice_modes_layout
                ),
                false
            )
            // Replaces the params taken from the inflate root with plain wrap-content
            // ConstraintLayout params, leaving position and wrapping to the Flow.
            chip.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            // Flow tracks its views by id, so each chip needs its own generated id to be placed.
            chip.id = View.generateViewId()
            chip.findViewById<Chip>(R.id.chip).text = context.getText(TransportMode.titleRes(mode))
            chip.findViewById<Chip>(R.id.chip).chipBackgroundColor =
                ColorStateList.valueOf(ContextCompat.getColor(context, TransportMode.colorRes(mode)))
            itemView.findViewById<ConstraintLayout>(R.id.advice_modes_layout).addView(chip)
            // Flow.addView records the chip's id in its references; the chip itself is placed in
            // the layout by the line before.
            itemView.findViewById<Flow>(R.id.advice_modes_flow).addView(chip)
        }
    }

}
