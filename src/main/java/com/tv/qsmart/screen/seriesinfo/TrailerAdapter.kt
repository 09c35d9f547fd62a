/*
 * Renders Trailer entries as rows with a thumbnail, site and name, plus one selected row that
 * remote-style steps move. Only YouTube trailers get a thumbnail URL, built from the trailer key,
 * and the background drawable shows while an image loads and on error. scrollTo clamps each move
 * and rebinds the old and new rows, and binding marks the row equal to selectedPosition.
 */
package com.tv.qsmart.screen.seriesinfo

import com.tv.qsmart.util.Endpoints
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import app.di.ItemScrollHandler

class TrailerAdapter(
    val items: List<Trailer>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemScrollHandler {
    var selectedPosition = 0
    /**
     * With 3 items and selection 0, delta -1 clamps to 0 and returns; delta +5 clamps to 2 and
     * notifies rows 0 and 2.
     */
    override fun scrollTo(delta: Int,recyclerView: RecyclerView) {
        if (items.isEmpty()) return
        val newPosition = (selectedPosition + delta).coerceIn(0, items.lastIndex)
        if (newPosition == selectedPosition) return

        val key = selectedPosition
        selectedPosition = newPosition
        notifyItemChanged(key)
        notifyItemChanged(selectedPosition)
    }
    /**
     * Exposes the selected index to ItemScrollHandler callers.
     */
    override fun getCount(): Int =  selectedPosition
    data class Trailer(
        val key: String,
        val site: String,
        val name: String
    )

    class TrailerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = itemView.findViewById(R.id.iv_thumb)
        val siteText: TextView = itemView.findViewById(R.id.tv_trailer_site)
        val nameText: TextView = itemView.findViewById(R.id.tv_trailer_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trailer, parent, false)
        return TrailerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as TrailerViewHolder
        val trailer = items[position]

        // The site check ignores case, so "youtube" also matches; key "abc" gives
        // /vi/abc/mqdefault.jpg under the base from Endpoints.local, while other sites get no URL.
        val thumbnailUrl = if (trailer.site.equals("YouTube", ignoreCase = true)) {
            "${Endpoints.local("https://img.youtube.com")}/vi/${trailer.key}/mqdefault.jpg"
        } else {
            ""
        }

        Glide.with(holder.itemView)
            .load(thumbnailUrl)
            .placeholder(R.drawable.background_main)
            .error(R.drawable.background_main)
            .into(holder.thumbnail)

        holder.siteText.text = trailer.site
        holder.nameText.text = trailer.name
        // This is set on each bind so that recycled views don't keep another row's selection.
        holder.itemView.isSelected = position==selectedPosition
    }

    override fun getItemCount(): Int = items.size

    /**
     * Resets the index only; rows are not notified.
     */
    override fun refresh() {
        selectedPosition=0
    }
}
