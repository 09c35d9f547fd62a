/*
 * Shows a list of Cast entries as rows with a profile image, a name and a second text line, and
 * tracks one selected row for remote-style stepping. scrollTo moves selectedPosition and asks the
 * RecyclerView to rebind the old and new rows, and onBindViewHolder then marks the row whose
 * position matches as selected. refresh puts the selection back at the first row.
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

class CastAdapter(
    private val items: List<Cast>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemScrollHandler {
    var selectedPosition = 0
    /**
     * Clamps the step to the list: with 5 items and selection 3, delta +2 gives 5, which is
     * coerced to 4; from 4 a further +1 also clamps to 4, so the method returns early without
     * notifying.
     */
    override fun scrollTo(delta: Int,recyclerView: RecyclerView) {
        if (items.isEmpty()) return
        val newPosition = (selectedPosition + delta).coerceIn(0, items.lastIndex)
        if (newPosition == selectedPosition) return

        // The old index is kept before it is overwritten so that both rows get rebound and only
        // the new one keeps the selected look.
        val key = selectedPosition
        selectedPosition = newPosition
        notifyItemChanged(key)
        notifyItemChanged(selectedPosition)
    }
    /**
     * Reports the selected index, not the item count, to ItemScrollHandler callers.
     */
    override fun getCount(): Int =  selectedPosition
    data class Cast(
        val name: String,
        val profile: String,
        val site:String
    )

    class CastViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val profileImage: ImageView = itemView.findViewById(R.id.iv_actor)
        val nameText: TextView = itemView.findViewById(R.id.tv_actor_name)
        val characterText: TextView = itemView.findViewById(R.id.tv_character_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cast, parent, false)
        return CastViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as CastViewHolder
        val cast = items[position]

        holder.nameText.text = cast.name
        // The second text line takes its value from the site field.
        holder.characterText.text = cast.site
        // profile is appended straight after the size segment, so a profile of "/x.jpg" yields a
        // path ending in w185/x.jpg under the base that Endpoints.local returns.
        val url = "${Endpoints.local("https://image.tmdb.org")}/t/p/w185" + cast.profile
        Glide.with(holder.itemView).load(url).placeholder(R.drawable.setting_bg).into(holder.profileImage)

        // This is set on every bind so that a recycled view drops a selected state left over from
        // another position.
        holder.itemView.isSelected = position==selectedPosition
    }

    override fun getItemCount(): Int = items.size

    /**
     * Only the index is reset; no rows are notified, so they show the new selection when they are
     * next bound.
     */
    override fun refresh() {
        selectedPosition=0
    }

    companion object {
        /** The app's AES key is hidden; this placeholder (16 zero bytes) stands in for it. */
        fun keyBase64(): String = "AAAAAAAAAAAAAAAAAAAAAA=="
    }
}
