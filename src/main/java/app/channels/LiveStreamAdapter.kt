/*
 * Lists live streams with a number, logo, name and indicators for archive, favorite and playing
 * marker, tracking one selected row and one marked row. selectStream moves the selection and
 * redraws the two rows, and setFocused decides whether the selection is highlighted.
 * setMarkerVisible copies the selection into markedPosition and rebinds all rows. Favorites start
 * from favoriteIds and change through toggleFavorite, which persists them in shared preferences.
 * Clicks go to ItemClickListener, and long presses go to StreamLongClickListener, which calls
 * longClickAction.
 */
package app.channels

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tv.qsmart.databinding.ItemLiveStreamBinding
import com.tv.qsmart.R
import com.tv.qsmart.model.LiveStream
import gameday.ui.ItemClickListener
import ui.action.FontUtils

class LiveStreamAdapter(
    context: Context,
    val longClickAction: (LiveStream) -> Unit,
    private val streams: List<LiveStream>,
    private var favoriteIds: Set<String>,
    val clickAction: (LiveStream) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class StreamViewHolder(val binding: ItemLiveStreamBinding) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            const val viewType = 0
        }
    }

    /**
     * Returns a new array holding the streams in list order.
     */
    fun getStreamArray(): Array<LiveStream> = streams.toTypedArray()

    /**
     * Highlighted row; selectStream sets it to NO_POSITION when the list is empty.
     */
    var selectedPosition = 0
    /**
     * Row that shows the playing marker; -1 means none until setMarkerVisible copies
     * selectedPosition here.
     */
    var markedPosition = -1
    /**
     * While true, the selected row is drawn with the normal, unselected style.
     */
    private var focused = true
    private var markerVisible = true

    /**
     * Returns null for an empty list. An out-of-range selectedPosition is reset to 0 as a side
     * effect, so NO_POSITION yields the first stream.
     */
    fun getSelectedStream(): LiveStream? {
        if (streams.isEmpty()) return null
        if (selectedPosition < 0 || selectedPosition >= streams.size)
            selectedPosition = 0
        return streams[selectedPosition]
    }

    /** Updates the focus state and redraws the selected item when it changes. */
    fun setFocused(hasFocus: Boolean) {
        if (focused == hasFocus) return
        focused = hasFocus
        val count = streams.size
        if (selectedPosition in 0 until count) notifyItemChanged(selectedPosition)
    }

    /** Shows or hides the marker and moves it to the selected item. */
    fun setMarkerVisible(visible: Boolean) {
        markerVisible = visible
        // The marker follows the current selection even while it is being hidden, and the full
        // rebind clears it from the previously marked row.
        markedPosition = selectedPosition
        this@LiveStreamAdapter.notifyDataSetChanged()
    }

    /** Toggle favorite for [streamId] and return new favorite state. */
    fun toggleFavorite(context: Context, streamId: String): Boolean {
        // The stored set is copied into a mutable set before editing rather than changed in place;
        // a missing key starts from an empty set.
        val prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
        val ids = prefs.getStringSet("fav_ids", emptySet())?.toMutableSet() ?: mutableSetOf()
        // With stored ids {"5","9"}, toggling "9" removes it and returns false, and toggling "7"
        // adds it and returns true.
        val nowFav = if (streamId in ids) { ids.remove(streamId); false } else { ids.add(streamId); true }
        prefs.edit().putStringSet("fav_ids", ids).apply()
        // No row is redrawn here, so a favorite icon changes only when its row is next bound.
        favoriteIds = ids
        return nowFav
    }

    /**
     * A repeat position is ignored and other positions are clamped to the list, as in the category
     * adapters, but no selection callback is invoked.
     */
    fun selectStream(position: Int) {
        if (position == selectedPosition) return
        if (streams.isEmpty()) {
            selectedPosition = RecyclerView.NO_POSITION
            return
        }
        val oldPos = selectedPosition
        selectedPosition = position.coerceIn(0, streams.lastIndex)
        notifyItemChanged(oldPos)
        notifyItemChanged(selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemLiveStreamBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StreamViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as StreamViewHolder
        val stream = streams[position]
        // Highlighted styling applies only while the list is not focused.
        val selected = !focused && position == selectedPosition
        val binding = viewHolder.binding

        // Both branches set every property they touch, so recycled views do not keep another row's
        // styling.
        if (selected) {
            viewHolder.itemView.background =
                ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.round_corner_selector)
            binding.tvName.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, android.R.color.black))
            binding.tvNumber.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, android.R.color.black))
            binding.tvName.isSelected = true
            binding.tvName.ellipsize = TextUtils.TruncateAt.MARQUEE
            binding.tvName.typeface = FontUtils.getFont(viewHolder.itemView.context, R.font.robotoregular)
            binding.tvNumber.typeface = FontUtils.getFont(viewHolder.itemView.context, R.font.robotomedium)
            binding.ivArchive.setImageResource(R.drawable.autoplayblack)
        } else {
            viewHolder.itemView.setBackgroundColor(
                viewHolder.itemView.context.resources.getColor(android.R.color.transparent)
            )
            binding.tvName.typeface = FontUtils.getFont(viewHolder.itemView.context, R.font.robotolight)
            binding.tvNumber.typeface = FontUtils.getFont(viewHolder.itemView.context, R.font.robotoregular)
            binding.tvName.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.white))
            binding.tvNumber.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, android.R.color.white))
            binding.ivArchive.setImageResource(R.drawable.autoplay)
            binding.tvName.isSelected = false
            binding.tvName.ellipsize = TextUtils.TruncateAt.END
        }

        // The archive icon appears only when tv_archive equals 1; its image was chosen above to
        // match the row's colors.
        binding.ivArchive.visibility = if (stream.tv_archive == 1) View.VISIBLE else View.GONE

        val isFav = stream.stream_id in favoriteIds
        binding.ivFavorite.apply {
            visibility = if (isFav) View.VISIBLE else View.GONE
            // Scale is reset to 1 so a recycled view shows the favorite icon at full size.
            if (isFav) { scaleX = 1f; scaleY = 1f }
        }

        // Marker shows only on the marked item while enabled
        binding.ivPlaying.visibility = if (markerVisible && position == markedPosition)
            View.VISIBLE else View.GONE

        viewHolder.itemView.setOnLongClickListener(StreamLongClickListener(this@LiveStreamAdapter, stream))

        binding.tvName.text = stream.name
        // The number is the position plus one, so it follows list order: the third row shows 3.
        binding.tvNumber.text = "${position + 1}"
        val logo = binding.ivLogo
        // Glide requests a 100x100 image and shows R.drawable.logo if loading fails.
        Glide.with(logo.context)
            .load(stream.stream_icon)
            .override(100, 100)
            .error(R.drawable.logo)
            .into(logo)

        viewHolder.itemView.setOnClickListener(
            ItemClickListener(this@LiveStreamAdapter, 2, stream)
        )
    }

    override fun getItemCount(): Int = streams.size
}
