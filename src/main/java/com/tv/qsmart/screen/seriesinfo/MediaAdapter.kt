/*
 * Lists Media2 entries, each with an image loaded directly from its profile URL and a caption
 * taken from site, and keeps a single selected index that remote-style steps move. scrollTo clamps
 * the move to the list and triggers rebinds of the previous and new rows, and binding flags the
 * row equal to selectedPosition as selected.
 */
package com.tv.qsmart.screen.seriesinfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import app.di.ItemScrollHandler

class MediaAdapter(
    private val items: List<Media2>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemScrollHandler {
    var selectedPosition = 0
    /**
     * An empty list is ignored; a step past either end stops at index 0 or lastIndex, and a step
     * that lands on the current row changes nothing.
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

    override fun getCount(): Int =  selectedPosition
    data class Media2(
        val site: String,
        val profile: String
    )

    class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById(R.id.iv_media)
        val nameText: TextView = itemView.findViewById(R.id.tv_media_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false)
        return MediaViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as MediaViewHolder
        val media = items[position]

        // profile is used as the full image URL, and no placeholder is set.
        Glide.with(holder.itemView).load(media.profile).into(holder.image)
        holder.nameText.text = media.site
        // This is re-evaluated on each bind so that recycled rows lose a stale selection.
        holder.itemView.isSelected = position==selectedPosition
    }

    override fun getItemCount(): Int = items.size
    /**
     * Resets the index without notifying any rows.
     */
    override fun refresh() {
        selectedPosition = 0
    }
}
