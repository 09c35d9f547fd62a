/*
 * Shows live categories as a RecyclerView list with one selected row, lock and special-id icons,
 * and click-to-select. onBindViewHolder styles each row from selectedIndex, focused and lockedIds.
 * selectCategory clamps and stores the new index, redraws the old and new rows, then reports the
 * category through onSelect. Rows send clicks to selectCategory through PositionClickListener,
 * which acts only while focused is false, and updateLockedList swaps the locked ids and rebinds
 * every row.
 */
package app.channels

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.LiveCategoryItemBinding
import com.tv.qsmart.R
import com.tv.qsmart.model.LiveCategory
import ui.action.FontUtils

class CategoryAdapter(
    val categories: List<LiveCategory>,
    private var lockedIds: List<String>?,
    private val onSelect: (LiveCategory) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class CategoryViewHolder(val binding: LiveCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Index of the highlighted row; selectCategory sets it to RecyclerView.NO_POSITION when the
     * list is empty.
     */
    var selectedIndex = 0
    /**
     * Index that was selected before the latest selectCategory change, kept so that row can be
     * redrawn; -1 before any change.
     */
    private var previousIndex = -1
    /**
     * While true, no row gets the selected style and PositionClickListener ignores row clicks.
     */
    var focused = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LiveCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CategoryViewHolder
        val context = viewHolder.itemView.context
        // A row is drawn as selected only when the list is not focused: with focused false and
        // selectedIndex 2, only row 2 is highlighted.
        val selected = !focused && position == selectedIndex
        val binding = viewHolder.binding

        // Both branches set the same properties, so a recycled view never keeps the styling of the
        // row it showed before.
        if (selected) {
            viewHolder.itemView.background =
                ContextCompat.getDrawable(context, R.drawable.round_corner_selector)
            (binding.titleText as AppCompatTextView).setTextColor(ContextCompat.getColor(context, android.R.color.black))
            (binding.titleText as AppCompatTextView).typeface = FontUtils.getFont(context, R.font.robotoregular)
            (binding.titleText as AppCompatTextView).isSelected = true
            (binding.titleText as AppCompatTextView).ellipsize = TextUtils.TruncateAt.MARQUEE
            (binding.icon as AppCompatImageView).setColorFilter(ContextCompat.getColor(context, android.R.color.black))
        } else {
            viewHolder.itemView.setBackgroundColor(
                ContextCompat.getColor(context, android.R.color.transparent)
            )
            (binding.titleText as AppCompatTextView).setTextColor(ContextCompat.getColor(context, R.color.white))
            (binding.titleText as AppCompatTextView).typeface = FontUtils.getFont(context, R.font.robotolight)
            (binding.titleText as AppCompatTextView).isSelected = false
            (binding.titleText as AppCompatTextView).ellipsize = TextUtils.TruncateAt.END
            (binding.icon as AppCompatImageView).setColorFilter(ContextCompat.getColor(context, R.color.white))
        }

        // A null lockedIds means no category is locked.
        val isLocked = lockedIds?.contains(categories[position].category_id) == true
        val cat = categories[position]

        (binding.titleText as AppCompatTextView).text = cat.category_name

        // The lock icon wins over the special ids, so a locked category with id "-1" shows the
        // lock; all other ids hide the icon.
        when {
            isLocked -> {
                binding.icon.visibility = View.VISIBLE
                (binding.icon as AppCompatImageView).setImageDrawable(
                    ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.ic_lock)
                )
            }
            cat.category_id == "-1" -> {
                binding.icon.visibility = View.VISIBLE
                (binding.icon as AppCompatImageView).setImageDrawable(
                    ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.all_inclusive)
                )
            }
            cat.category_id == "-2" -> {
                binding.icon.visibility = View.VISIBLE
                (binding.icon as AppCompatImageView).setImageDrawable(
                    ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.star_white)
                )
            }
            else -> binding.icon.visibility = View.GONE
        }

        // Kind 1 makes PositionClickListener treat this adapter as a CategoryAdapter; the position
        // is captured at bind time.
        viewHolder.itemView.setOnClickListener(PositionClickListener(this, position, 1))
    }

    override fun getItemCount(): Int = categories.size

    /**
     * Falls back to the last category when selectedIndex is out of range, for example NO_POSITION.
     */
    fun getSelectedCategory(): LiveCategory =
        categories.getOrElse(selectedIndex) { categories.last() }

    /**
     * A repeat of the current index is ignored. Other positions are clamped, so 9 with 4
     * categories becomes 3, and both rows are redrawn before onSelect gets the new category.
     */
    fun selectCategory(position: Int) {
        if (position == selectedIndex) return
        previousIndex = selectedIndex
        if (categories.isEmpty()) {
            selectedIndex = RecyclerView.NO_POSITION
            return
        }
        selectedIndex = position.coerceIn(0, categories.lastIndex)
        notifyItemChanged(previousIndex)
        notifyItemChanged(selectedIndex)
        onSelect(categories[selectedIndex])
    }

    /** Replaces the locked category ids and redraws the lock icons. */
    fun updateLockedList(ids: List<String>) {
        lockedIds = ids
        notifyDataSetChanged()
    }
}
