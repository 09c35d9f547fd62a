package com.tv.qsmart.screen.series.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tv.qsmart.R
import com.tv.qsmart.databinding.ItemSeriesBinding
import com.tv.qsmart.model.SeriesStream

/**
 * The Xtream series grid. streams is what the grid shows (the search filter's result),
 * filteredStreams the whole list the filter searches in. The selected cell is drawn only while
 * selection is not disabled.
 */
class SeriesStreamAdapter(
    var streams: Array<SeriesStream>,
    var filteredStreams: Array<SeriesStream>,
    private val onClick: (SeriesStream) -> Unit
) : RecyclerView.Adapter<SeriesStreamAdapter.SeriesViewHolder>(), Filterable {

    @set:JvmName("assignSelectedIndex")
    var selectedIndex = 0
    private var selectionDisabled = true

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    fun setSelectionDisabled(disabled: Boolean) {
        selectionDisabled = disabled
        notifyDataSetChanged()
    }

    inner class SeriesViewHolder(val binding: ItemSeriesBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesViewHolder =
        SeriesViewHolder(ItemSeriesBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SeriesViewHolder, position: Int) {
        val stream = streams[position]
        val context = holder.itemView.context
        val isSelected = !selectionDisabled && position == selectedIndex
        holder.binding.itemContainer.background = ContextCompat.getDrawable(
            context, if (isSelected) R.drawable.series_selector else android.R.color.transparent
        )
        holder.binding.tvName.text = stream.name
        holder.binding.tvName.setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.yellow else R.color.white))
        holder.binding.tvName.isSelected = isSelected
        Glide.with(context)
            .load(stream.cover)
            .placeholder(R.drawable.round_corner_epg)
            .error(R.drawable.error_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.binding.ivCover)
        holder.itemView.setOnClickListener { onClick(stream) }
    }

    override fun getItemCount(): Int = streams.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // An empty text gives the whole list back.
            val result = if (constraint.isNullOrEmpty()) filteredStreams
            else filteredStreams.filter { it.name?.contains(constraint, true) == true }.toTypedArray()
            return FilterResults().apply { values = result; count = result.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            streams = results?.values as? Array<SeriesStream> ?: filteredStreams
            notifyDataSetChanged()
        }
    }
}
