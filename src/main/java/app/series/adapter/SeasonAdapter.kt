/*
 * Lists seasons as "Season <id>" rows using LiveCategoryItemBinding. The selected row gets a
 * rounded selector, black text and a medium font, while the others are transparent with white
 * light text. Clicks go to ItemClickListener with type 7 and that row's season. The caller owns
 * selectedPosition, and getSelectedItem reads it back.
 */
package app.series.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.LiveCategoryItemBinding
import app.epg.ItemClickListener
import com.tv.qsmart.R
import com.tv.qsmart.model.EpisodeMeta

class SeasonAdapter(val items: List<EpisodeMeta>,
    val onItemClick: (EpisodeMeta) -> Unit) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    var selectedPosition: Int = 0
    var highlightEnabled: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        return SeasonViewHolder(LiveCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent))
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        val binding = holder.binding
        val titleText = binding.textTitle as AppCompatTextView

        // Highlight the selected season
        if (highlightEnabled || position != selectedPosition) {
            holder.itemView.setBackgroundColor(holder.itemView.context.resources.getColor(android.R.color.transparent))

            titleText.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            titleText.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.robotolight)
        } else {
            holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.round_corner_selector)

            titleText.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.black))
            titleText.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.robotomedium)
        }

        titleText.text = "Season ${items[position].id}"

        // The listener is replaced on every bind so that it always carries the season now shown in
        // this row.
        holder.itemView.setOnClickListener(ItemClickListener(this, 7, items[position]))
    }

    /**
     * Returns the season at selectedPosition, or null for an empty list. A selectedPosition
     * outside the list throws.
     */
    fun getSelectedItem() : EpisodeMeta? {
        if (items.isNotEmpty())
            return items[selectedPosition];

        return null;
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class SeasonViewHolder(val binding: LiveCategoryItemBinding): RecyclerView.ViewHolder(binding.root) {
        companion object {
            const val defaultIndex = 0
        }
    }
}
