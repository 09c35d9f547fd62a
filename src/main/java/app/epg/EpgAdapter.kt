/*
 * Shows EPG entries as cards in a RecyclerView, with ListAdapter diffing updates through
 * EpgDiffCallback. onCreateViewHolder inflates the item layout and wraps four required text views
 * in a shared binding. onBindViewHolder fills them with the Base64-decoded title and description,
 * a time range and a date, highlights the row whose id equals selectedId, and attaches focus and
 * click handlers.
 */
package app.epg

import android.graphics.Color
import android.util.Base64
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.LiveCategoryItemBinding
import com.google.android.material.card.MaterialCardView
import com.tv.qsmart.R
import com.tv.qsmart.model.EpgData
import java.text.SimpleDateFormat
import java.util.Locale

class EpgAdapter(
    val onItemClick: (EpgData) -> Unit
) : ListAdapter<EpgData, EpgAdapter.EpgViewHolder>(EpgDiffCallback()) {

    /**
     * Id of the highlighted entry. Assigning it does not rebind rows by itself, so rows pick up a
     * new value only when they are next bound.
     */
    var selectedId: String? = null

    inner class EpgViewHolder(val binding: LiveCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: EpgViewHolder, position: Int) {
        val epg = getItem(position)
        val currentSelectedId = selectedId
        with(holder.binding) {
            val decoded = try {
                // The title is expected as Base64 text. If decoding throws, the raw title is
                // shown, or "No Information" when the title is null.
                String(Base64.decode(epg.title ?: "", Base64.DEFAULT), Charsets.UTF_8)
            } catch (e: Exception) { epg.title ?: "No Information" }
            (titleText as TextView).text = decoded

            val descRaw = epg.description ?: ""
            (lock as TextView).text = if (descRaw.isNotEmpty()) {
                try { String(Base64.decode(descRaw, Base64.DEFAULT), Charsets.UTF_8) }
                catch (e: Exception) { descRaw }
            } else "No Description Available"

            // Timestamps are whole seconds held as strings, and a missing or non-numeric value
            // becomes 0. For example, "90" becomes 90_000 ms before it is formatted in the default
            // time zone.
            val startTs = epg.start_timestamp?.toLongOrNull() ?: 0L
            val stopTs  = epg.stop_timestamp?.toLongOrNull() ?: 0L

            // The range and date are shown only when both timestamps are positive. The else branch
            // clears both fields so a recycled holder never keeps the previous entry's times.
            if (startTs > 0L && stopTs > 0L) {
                val outputFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                (container as TextView).text = "${outputFormat.format(startTs * 1000L)} - ${outputFormat.format(stopTs * 1000L)}"
                val dateFormat = SimpleDateFormat("EEE, dd MMM", Locale.getDefault())
                (icon as TextView).text = dateFormat.format(startTs * 1000L)
            } else { (container as TextView).text = ""; (icon as TextView).text = "" }

            val isSelected = epg.id == currentSelectedId
            // Both branches set every color, so a recycled row never keeps the highlight of the
            // entry it showed before.
            if (isSelected) {
                (root as MaterialCardView).setCardBackgroundColor(ContextCompat.getColor(root.context, R.color.transparen_black))
                (titleText as TextView).setTextColor(Color.WHITE)
                (container as TextView).setTextColor(ContextCompat.getColor(root.context, R.color.yellow))
                (icon as TextView).setTextColor(ContextCompat.getColor(root.context, R.color.yellow))
            } else {
                (root as MaterialCardView).setCardBackgroundColor(ContextCompat.getColor(root.context, R.color.sidelight))
                (titleText as TextView).setTextColor(Color.LTGRAY)
                (container as TextView).setTextColor(Color.LTGRAY)
                (icon as TextView).setTextColor(Color.LTGRAY)
            }

            // A new listener is attached on every bind, so it refers to this entry and to the
            // selection read at the start of this bind.
            root.onFocusChangeListener = EpgFocusListener(holder, epg, currentSelectedId)
            root.setOnClickListener { onItemClick(epg) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpgViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_player_epg, parent, false)
        // The required children are looked up in turn, and missingId is advanced before each
        // lookup. If one is absent, the exception names that exact view.
        var missingId = R.id.tv_date
        val dateView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_date)
        if (dateView != null) {
            missingId = R.id.tv_desc
            val descView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_desc)
            if (descView != null) {
                missingId = R.id.tv_time
                val timeView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_time)
                if (timeView != null) {
                    missingId = R.id.tv_title
                    val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                    if (titleView != null) {
                        // The last argument selects this layout's variant of the shared binding.
                        val binding = LiveCategoryItemBinding(view as MaterialCardView, dateView, descView, timeView, titleView, 4)
                        return EpgViewHolder(binding)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    class EpgDiffCallback : DiffUtil.ItemCallback<EpgData>() {
        /**
         * Rows are matched by id, so an entry whose id changes is treated as removed and re-added.
         * An entry with the same id but unequal contents, judged by EpgData's equals, is rebound
         * in place.
         */
        override fun areItemsTheSame(oldItem: EpgData, newItem: EpgData) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: EpgData, newItem: EpgData) = oldItem == newItem
    }
}
