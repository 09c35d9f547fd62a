/*
 * Lists media entries, each with an image loaded from its profile value and a label from its site,
 * and keeps one selected row for navigation. selectedPosition is the only selection state.
 * moveSelection clamps it and rebinds the two affected rows, and clearSelection returns it to the
 * first row.
 */
package com.tv.qsmart.screen.movieinfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.movieinfo.callbacks.Selectable

import com.bumptech.glide.Glide
import com.tv.qsmart.R

class MediaAdapter(
    private val items: List<Media2>
) : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>(), Selectable {

    data class Media2(
        val site: String,
        val profile: String
    )

    class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById(R.id.iv_media)
        val name: TextView = itemView.findViewById(R.id.tv_media_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder =
        MediaViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_media, parent, false)
        )

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val item = items[position]

        // profile is passed to Glide unchanged as the image model, with no URL built around it,
        // and no placeholder is set here.
        Glide.with(holder.itemView).load(item.profile)
            .into(holder.image)
        holder.name.text = item.site
        // This is reset on each bind so that a recycled view does not keep another row's selected
        // state.
        holder.itemView.isSelected = position == selectedPosition
    }

    override fun getItemCount() = items.size

    // Selectable implementation
    @get:JvmName("selectedPositionValue")
    var selectedPosition = 0

    override fun moveSelection(delta: Int, recyclerView: RecyclerView) {
        if (items.isEmpty()) return
        // The result is clamped into 0..lastIndex: with 3 items, position 0 and delta -1 stay at
        // 0, so the early return below skips the redraw.
        val newPos = (selectedPosition + delta).coerceIn(0, items.lastIndex)
        val oldPos = selectedPosition
        if (newPos == oldPos) return

        selectedPosition = newPos
        // The previous row is rebound to drop its highlight, and the new one to gain it.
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
