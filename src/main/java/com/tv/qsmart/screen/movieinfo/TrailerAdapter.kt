/*
 * Shows trailer entries with a thumbnail, site and name, and keeps one selected row for
 * navigation. Binding builds a thumbnail address only for YouTube entries and marks the row at
 * selectedPosition. moveSelection and clearSelection change that index and rebind the old and new
 * rows so the highlight follows.
 */
package com.tv.qsmart.screen.movieinfo

import com.tv.qsmart.util.Endpoints
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.movieinfo.callbacks.Selectable

import com.bumptech.glide.Glide
import com.tv.qsmart.R

class TrailerAdapter(
    val items: List<Trailer>
) : RecyclerView.Adapter<TrailerAdapter.TrailerViewHolder>(), Selectable {

    data class Trailer(
        val key: String,
        val site: String,
        val name: String
    )

    class TrailerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = itemView.findViewById(R.id.iv_thumb)
        val site: TextView = itemView.findViewById(R.id.tv_trailer_site)
        val name: TextView = itemView.findViewById(R.id.tv_trailer_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrailerViewHolder =
        TrailerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trailer, parent, false)
        )

    override fun onBindViewHolder(holder: TrailerViewHolder, position: Int) {

        val item = items[position]
        // The site match ignores case, so "youtube" and "YouTube" both qualify. A key "abc" gives
        // "<base>/vi/abc/mqdefault.jpg", where the base is the Endpoints.local result. Other sites
        // get an empty address.
        val imageUrl = if (item.site.equals("YouTube", ignoreCase = true)) {
            "${Endpoints.local("https://img.youtube.com")}/vi/${item.key}/mqdefault.jpg"
        } else ""

        // The same drawable serves as both placeholder and error image, so a pending load and a
        // failed load look alike.
        Glide.with(holder.itemView)
            .load(imageUrl)
            .placeholder(R.drawable.background_main)
            .error(R.drawable.background_main)
            .into(holder.thumbnail)

        holder.site.text = item.site
        holder.name.text = item.name

        // This is set on every bind so that a recycled view never carries over the selected state
        // of its previous row.
        holder.itemView.isSelected = position == selectedPosition
    }

    override fun getItemCount() = items.size

    // Selectable implementation
    @get:JvmName("selectedPositionValue")
    var selectedPosition = 0

    override fun moveSelection(delta: Int, recyclerView: RecyclerView) {
        if (items.isEmpty()) return
        // The result is clamped to the list: with 5 items, position 1 and delta +10 give 4, and
        // delta -3 gives 0.
        val newPos = (selectedPosition + delta).coerceIn(0, items.lastIndex)
        val oldPos = selectedPosition
        // Nothing is rebound when clamping left the selection unchanged.
        if (newPos == oldPos) return

        selectedPosition = newPos
        // Both rows are rebound, so the old one loses the selected state and the new one gains it.
        notifyItemChanged(oldPos)
        notifyItemChanged(selectedPosition)
    }

    /**
     * The property getter is renamed on the JVM so that it does not clash with this interface
     * method's identical signature.
     */
    override fun getSelectedPosition() = selectedPosition

    override fun clearSelection() {
        // Back to the first item; both rows are rebound so the old one loses the highlight.
        val oldPos = selectedPosition
        selectedPosition = 0
        notifyItemChanged(oldPos)
        notifyItemChanged(selectedPosition)
    }
}
