/*
 * Shows archive dates as rows with a day name and a date, and highlights the row at
 * selectedPosition. When useGrayBackground is set, the highlight is a gray background with white
 * text; otherwise it is the selector drawable with black text. All other rows are transparent with
 * white text. Changing either field takes effect only when the affected rows are rebound.
 */
package ui.epg

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemEpgDateBinding
import com.tv.qsmart.R
import com.tv.qsmart.model.EpgTimeArchive
import androidx.core.content.ContextCompat
import util.ViewLookup

class EpgTimeAdapter(val items: List<EpgTimeArchive>) : RecyclerView.Adapter<EpgTimeAdapter.DateViewHolder>() {
    var selectedPosition: Int = 0
    var useGrayBackground: Boolean = false

    /**
     * Checks dateTxt first, then dayNameTxt. The exception names whichever one was missing first.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_epg_date, parent, false)
        // Tracks the id reported if a required child view is missing
        var missingId = R.id.dateTxt
        val dateTxt = ViewLookup.findChildViewById(R.id.dateTxt, view) as AppCompatTextView?
        if (dateTxt != null) {
            missingId = R.id.dayNameTxt
            val dayNameTxt = ViewLookup.findChildViewById(R.id.dayNameTxt, view) as AppCompatTextView?
            if (dayNameTxt != null) {
                val layout = view as ConstraintLayout
                return DateViewHolder(ItemEpgDateBinding(layout, dateTxt, dayNameTxt))
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        val binding = holder.binding

        if (position == selectedPosition) {
            if (useGrayBackground) {
                holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.round_corner_series_info_gray)
                binding.dayNameTxt.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
                binding.dateTxt.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
            } else {
                holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.round_corner_selector)
                binding.dayNameTxt.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.black))
                binding.dateTxt.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.black))
            }
        } else {
            // Every unselected row is reset explicitly, because a recycled view may still carry
            // the highlight from an earlier position.
            holder.itemView.setBackgroundColor(holder.itemView.context.resources.getColor(android.R.color.transparent))
            binding.dayNameTxt.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            binding.dateTxt.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
        }

        val item = items[position]
        // Expects at least three space-separated words. For A B C, the day name is A and the date
        // is B C. Fewer words throw IndexOutOfBoundsException, and words after the third are
        // dropped.
        val parts = item.date.split(" ")
        binding.dayNameTxt.text = parts[0]
        binding.dateTxt.text = parts[1] + " " + parts[2]
    }

    override fun getItemCount(): Int = items.size

    inner class DateViewHolder(val binding: ItemEpgDateBinding) : RecyclerView.ViewHolder(binding.root)
}
