/*
 * Binds a fixed list of series streams into RecyclerView rows that show a name and a cover image,
 * with one highlighted row tracked by selectedPosition. Setting selectedPosition rebinds every
 * row. Each bind then recomputes the background, text colour and selected state from
 * selectionEnabled and the row position. Row clicks go through a MultiActionClickListener built
 * from this adapter, the kind 4 and the row's item.
 */
package app.series

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.tv.qsmart.R
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.databinding.ItemSeriesBinding
import app.player.MultiActionClickListener

class SeriesAdapter(
    val items: List<SeriesStream>,
    val onClick: (SeriesStream) -> Unit
) : RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder>() {
    /**
     * Assigning any value, even the current one, calls notifyDataSetChanged, so every visible row
     * is rebound.
     */
    var selectedPosition: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectionEnabled: Boolean = true

    inner class SeriesViewHolder( val binding: ItemSeriesBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesViewHolder {
        return SeriesViewHolder(
            ItemSeriesBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            ),
        )
    }

    override fun onBindViewHolder(holder: SeriesViewHolder, pos: Int) {
        // The selected item is highlighted only while selectionEnabled is false
        val showSelection = !selectionEnabled && pos == selectedPosition
        with(holder.binding) {
            itemContainer.background = if (showSelection)
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.series_selector)
            else ContextCompat.getDrawable(holder.itemView.context, android.R.color.transparent)

            // Scale is reset to 1.0 on every bind, so a recycled row does not keep a scale that
            // was set on it elsewhere.
            holder.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start()
            val item = items[pos]
            tvName.apply {
                text = item.name
                setTextColor(
                    if (showSelection) ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.yellow
                    ) else ContextCompat.getColor(
                        holder.itemView.context, R.color.white
                    )
                )
                isSelected = showSelection
            }

            Glide.with(holder.itemView.context)
                .load(item.cover)
                .placeholder(R.drawable.round_corner_epg)
                .error(R.drawable.error_place_holder)
                .into(ivCover as ShapeableImageView)

            holder.itemView.setOnClickListener(MultiActionClickListener(this@SeriesAdapter, 4,item))
        }
    }

    override fun getItemCount(): Int  = items.size
}
