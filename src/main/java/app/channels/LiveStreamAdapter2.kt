/*
 * Shows an array of live streams as recycler rows, each with a row number, name, logo and
 * favorite, archive and playing markers. Callers move two separate cursors. The selected row gets
 * a dark-on-highlight style only while selection is inactive. The focused row shows the playing
 * marker while markers are visible. Position setters rebind only the old and new rows, flag
 * setters rebind every row, and taps and long presses pass the row's stream to the caller.
 */
package app.channels

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tv.qsmart.databinding.ItemLiveStreamBinding
import com.tv.qsmart.R
import com.tv.qsmart.model.LiveStream

class LiveStreamAdapter2(
    context: Context,
    private val listOfUser: Array<LiveStream>,
    val userKey: String,
    val onItemFocus: ((LiveStream) -> Unit)?,
    val onclick: (LiveStream) -> Unit
) : RecyclerView.Adapter<LiveStreamAdapter2.LiveStreamViewHolder>() {

    var selectedPosition = 0
    /**
     * -1 means no row is focused, because it lies outside the indices and so no row shows the
     * playing marker.
     */
    var focusedPosition = -1
        private set
    val streams: Array<LiveStream> get() = listOfUser

    // Falls back to the first item when the stored selection is out of range
    fun getSelectedStream(): LiveStream? {
        if (listOfUser.isEmpty()) return null
        if (selectedPosition !in listOfUser.indices) selectedPosition = 0
        return listOfUser[selectedPosition]
    }

    fun setFocusedPosition(position: Int) {
        val oldPos = focusedPosition
        focusedPosition = position
        // Out-of-range values, such as the starting -1, are skipped so only real rows are rebound,
        // and passing -1 just clears the old marker.
        if (oldPos in listOfUser.indices) notifyItemChanged(oldPos)
        if (position in listOfUser.indices) {
            notifyItemChanged(position)
        }
    }

    @JvmName("selectPosition")
    fun setSelectedPosition(position: Int) {
        val oldPos = selectedPosition
        // With no items the selection becomes -1 and no row is rebound.
        if (listOfUser.isEmpty()) { selectedPosition = -1; return }
        // Clamped to real rows: with 5 items, 7 becomes 4 and -3 becomes 0.
        selectedPosition = position.coerceIn(0, listOfUser.lastIndex)
        notifyItemChanged(oldPos)
        notifyItemChanged(selectedPosition)
    }

    private var selectionActive = true
    private var markerVisible = true
    fun setSelectionActive(active: Boolean) { selectionActive = active; notifyDataSetChanged() }
    fun setMarkerVisible(visible: Boolean) { markerVisible = visible; notifyDataSetChanged() }

    override fun onBindViewHolder(holder: LiveStreamViewHolder, position: Int) {
        val ctx = holder.itemView.context
        // The highlight appears only while selection is inactive and this row is the selected one.
        val isSelected = (!selectionActive && position == selectedPosition)

        val binding = holder.binding
        val name = binding.tvName as AppCompatTextView
        val number = binding.tvNumber as AppCompatTextView
        val archiveIcon = binding.ivArchive as AppCompatImageView

        // Both branches set the same properties because a recycled view keeps the style of the row
        // it showed last.
        if (isSelected) {
            holder.itemView.background =
                ContextCompat.getDrawable(ctx, R.drawable.round_corner_selector)
            name.setTextColor(ContextCompat.getColor(ctx, android.R.color.black))
            name.typeface = ResourcesCompat.getFont(ctx, R.font.robotoregular)
            name.isSelected = true
            name.ellipsize = android.text.TextUtils.TruncateAt.MARQUEE
            number.setTextColor(
                ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.black))
            )
            archiveIcon.setImageResource(R.drawable.autoplayblack)
        } else {
            holder.itemView.setBackgroundColor(
                ContextCompat.getColor(ctx, android.R.color.transparent)
            )
            name.setTextColor(ContextCompat.getColor(ctx, R.color.white))
            name.typeface = ResourcesCompat.getFont(ctx, R.font.robotolight)
            name.isSelected = false
            name.ellipsize = android.text.TextUtils.TruncateAt.END
            number.setBackgroundColor(
                ContextCompat.getColor(ctx, android.R.color.transparent)
            )
            number.setTextColor(
                ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.white))
            )
            archiveIcon.setImageResource(R.drawable.autoplay)
        }


        val item = listOfUser[position]
        // The preferences file name comes from the user key's hash, so each user key keeps its own
        // set of favorite stream ids, read again on every bind.
        val favoritesPrefs = ctx.getSharedPreferences("favorites_${userKey.hashCode()}", Context.MODE_PRIVATE)
        val favIds = favoritesPrefs.getStringSet("fav_ids", emptySet()) ?: emptySet()
        val isFav = item.stream_id in favIds
        (binding.ivFavorite as ImageView).visibility = if (isFav) View.VISIBLE else View.GONE

        // The marker needs both the visible flag and this row being the focused one.
        val shouldShowMarker = markerVisible && position == focusedPosition
        (binding.ivPlaying as AppCompatImageView).visibility = if (shouldShowMarker) View.VISIBLE else View.GONE

        archiveIcon.visibility = if (item.tv_archive == 1) View.VISIBLE else View.GONE
        name.text = item.name ?: "Unknown"
        // Row numbers are 1-based, so adapter position 0 shows 1.
        number.text = (holder.adapterPosition + 1).toString()

        val logo = binding.ivLogo as AppCompatImageView
        // A missing or empty icon URL shows the bundled logo, and a failed load falls back to the
        // same logo.
        if (!item.stream_icon.isNullOrEmpty()) {
            Glide.with(logo.context)
                .load(item.stream_icon)
                .error(R.drawable.logo)
                .into(logo)
        } else {
            Glide.with(logo.context)
                .load(R.drawable.logo)
                .into(logo)
        }


        // Listeners are set on every bind so they capture the stream now bound to this reused
        // view.
        holder.itemView.setOnClickListener {

            onclick(item)
        }

        holder.itemView.setOnLongClickListener {
            onItemFocus?.invoke(item)
            // Returning true consumes the long press, so it does not also fire the click listener.
            true
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveStreamViewHolder {
        val binding = ItemLiveStreamBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LiveStreamViewHolder(binding)
    }

    override fun getItemCount(): Int = listOfUser.size

    inner class LiveStreamViewHolder(val binding: ItemLiveStreamBinding) : RecyclerView.ViewHolder(binding.root)
}
