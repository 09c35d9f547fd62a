package app.movies

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentPlaylistBinding
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieStream

/**
 * The row of sibling movies on the details screens. It keeps one selected position, moved by the
 * D-pad rather than by view focus; while the row is not the active section it is drawn dimmed
 * ("highlighted" in the Xtream screen). Clicking a card reports its position and stream.
 */
class MovieListener(
    val items: List<MovieStream>,
    private val onSelect: (Int, MovieStream?) -> Unit
) : RecyclerView.Adapter<MovieListener.MovieViewHolder>() {

    class MovieViewHolder(val binding: FragmentPlaylistBinding) : RecyclerView.ViewHolder(binding.root)

    var selectedPosition = 0

    var dimmed = false

    /** The same flag as dimmed, under the name the Xtream details screen uses. */
    var highlighted: Boolean
        get() = dimmed
        set(value) {
            dimmed = value
        }

    val selectedIndex: Int get() = selectedPosition

    val position: Int get() = selectedPosition

    val currentStream: MovieStream get() = items[selectedPosition.coerceIn(0, items.lastIndex)]

    /** Opens a stream as the grid's click does. */
    val onClick: (MovieStream) -> Unit = { stream -> onSelect(items.indexOf(stream), stream) }

    fun selectedStream(): MovieStream = currentStream

    /** Moves the highlight; both rows are rebound. */
    fun updateSelection(newPosition: Int) {
        val old = selectedPosition
        selectedPosition = newPosition
        notifyItemChanged(old)
        notifyItemChanged(newPosition)
    }

    fun selectPosition(newPosition: Int) = updateSelection(newPosition)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder =
        MovieViewHolder(FragmentPlaylistBinding.inflate(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        val stream = items[position]
        val binding = holder.binding
        binding.titleText.text = stream.name
        Glide.with(holder.itemView).load(stream.stream_icon)
            .error(R.drawable.img_failed)
            .into(binding.poster)
        binding.favorite.visibility = if (stream.is_favorite) View.VISIBLE else View.GONE
        binding.ratingBar.progress = stream.progress.toInt()
        binding.ratingText.text = ""
        binding.newBadge.visibility = View.GONE
        val isSelected = !dimmed && position == selectedPosition
        binding.container.background = if (isSelected) {
            holder.itemView.context.getDrawable(R.drawable.series_selector)
        } else {
            null
        }
        holder.itemView.alpha = if (dimmed) 0.6f else 1f
        holder.itemView.setOnClickListener {
            updateSelection(holder.bindingAdapterPosition)
            onSelect(holder.bindingAdapterPosition, items.getOrNull(holder.bindingAdapterPosition))
        }
    }

    override fun getItemCount() = items.size
}
