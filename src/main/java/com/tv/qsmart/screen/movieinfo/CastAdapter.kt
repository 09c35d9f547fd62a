/*
 * Shows cast members (name, character and photo) in a RecyclerView and keeps one selected row for
 * key-driven navigation. onBindViewHolder fills each row and marks the row whose position equals
 * selectedPosition. moveSelection and clearSelection change that index and rebind only the old and
 * new rows, so the highlight moves without redrawing the whole list.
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

class CastAdapter(
    private val items: List<Cast>
) : RecyclerView.Adapter<CastAdapter.CastViewHolder>(), Selectable {

    data class Cast(
        val name: String,
        val profile: String,
        val character: String
    )

    class CastViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById(R.id.iv_actor)
        val name: TextView = itemView.findViewById(R.id.tv_actor_name)
        val character: TextView = itemView.findViewById(R.id.tv_character_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CastViewHolder =
        CastViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cast, parent, false)
        )

    override fun onBindViewHolder(holder: CastViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.character.text = item.character

        // The image address is the Endpoints.local result, then "/t/p/w185", then profile appended
        // as is, so profile supplies its own leading slash; for example, profile "/a.jpg" gives
        // "<base>/t/p/w185/a.jpg".
        Glide.with(holder.itemView)
            .load("${Endpoints.local("https://image.tmdb.org")}/t/p/w185${item.profile}")
            .placeholder(R.drawable.setting_bg)
            .into(holder.image)

        // This is set on every bind, not only for the selected row, because a recycled view would
        // otherwise keep the selected state of the row it showed before.
        holder.itemView.isSelected = position == selectedPosition
    }

    override fun getItemCount() = items.size

    // Selectable implementation
    @get:JvmName("selectedPositionValue")
    var selectedPosition = 0

    override fun moveSelection(delta: Int, recyclerView: RecyclerView) {
        if (items.isEmpty()) return
        // The result is clamped to the list, so an overshoot stops at an end: with 4 items,
        // position 2 and delta +5 give 3, and delta -9 gives 0.
        val newPos = (selectedPosition + delta).coerceIn(0, items.lastIndex)
        val oldPos = selectedPosition
        // Clamping can leave the selection where it was, for example at the last item with a
        // positive delta; then there is nothing to redraw.
        if (newPos == oldPos) return

        selectedPosition = newPos
        // Both rows are rebound, so onBindViewHolder clears the old highlight and sets the new
        // one.
        notifyItemChanged(oldPos)
        notifyItemChanged(selectedPosition)
    }

    /**
     * This is the interface method. The property getter is renamed on the JVM so that it does not
     * clash with this method's identical signature.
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
