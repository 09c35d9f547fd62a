/*
 * Displays categories with a selected row, lock icons and special-id icons, and also locks
 * categories whose names look adult. A category counts as locked when its lowercased name contains
 * "adult", "xxx" or "porn", or when its id is in lockedIds. onBindViewHolder and isSelectedLocked
 * apply the same rule, so a change to one must be mirrored in the other. selectCategory updates
 * selectedIndex, redraws both rows and calls onSelect, and the focused setter redraws the selected
 * row when focus flips.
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
import java.util.ArrayList

class FilterableCategoryAdapter(
    val categories: ArrayList<LiveCategory>,
    val lockedIds: ArrayList<String>?,
    private val onSelect: (LiveCategory) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class FilterableCategoryViewHolder(val binding: LiveCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Highlighted row; selectCategory sets it to NO_POSITION when called on an empty list.
     */
    var selectedIndex = 0
    /**
     * The setter does nothing for an unchanged value. Otherwise it redraws only the selected row,
     * and skips even that when selectedIndex is outside 0 until itemCount, as with NO_POSITION.
     */
    var focused = false
        set(value) {
            if (field == value) return
            field = value
            val count = itemCount
            if (selectedIndex in 0 until count) notifyItemChanged(selectedIndex)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LiveCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        return FilterableCategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as FilterableCategoryViewHolder
        val context = viewHolder.itemView.context
        // Selected styling appears only while focused is false.
        val selected = !focused && position == selectedIndex
        val binding = viewHolder.binding

        // Each branch sets every style property, so recycled views do not keep another row's look.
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

        val cat = categories[position]
        // Lowercasing makes the check case-insensitive, so "Adult TV" and "XXX" both match; any
        // name that merely contains one of these substrings is locked as well.
        val lower = cat.category_name.lowercase()
        val isAdult = "adult" in lower || "xxx" in lower || "porn" in lower
        // With a null lockedIds, only the name check can lock a category.
        val isParentLocked = lockedIds?.contains(cat.category_id) == true
        val isLocked = isAdult || isParentLocked

        (binding.titleText as AppCompatTextView).text = cat.category_name

        // Locked takes precedence over special ids. "favorites" gets the star, "-1" gets the
        // all-inclusive icon, and every other id gets no icon.
        when {
            isLocked -> {
                binding.icon.visibility = View.VISIBLE
                (binding.icon as AppCompatImageView).setImageDrawable(
                    ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.lock_24px)
                )
            }
            cat.category_id == "-1" || cat.category_id == "favorites" -> {
                binding.icon.visibility = View.VISIBLE
                val iconRes = when (cat.category_id) {
                    "favorites" -> R.drawable.star_white
                    else -> R.drawable.all_inclusive
                }
                (binding.icon as AppCompatImageView).setImageDrawable(
                    ContextCompat.getDrawable(viewHolder.itemView.context, iconRes)
                )
            }
            else -> binding.icon.visibility = View.GONE
        }

        // Kind 0 routes clicks to this adapter's selectCategory through PositionClickListener.
        viewHolder.itemView.setOnClickListener(PositionClickListener(this, position, 0))
    }

    override fun getItemCount(): Int = categories.size

    /**
     * Indexes directly, so selectedIndex must be a valid position when this is called.
     */
    fun getSelectedCategory(): LiveCategory = categories[selectedIndex]

    /**
     * Selecting the same index does nothing. Otherwise the position is clamped, so -3 becomes 0
     * and 12 with 5 categories becomes 4, and onSelect runs after both rows are redrawn.
     */
    fun selectCategory(position: Int) {
        if (position == selectedIndex) return
        if (categories.isEmpty()) {
            selectedIndex = RecyclerView.NO_POSITION
            return
        }
        val oldPos = selectedIndex
        selectedIndex = position.coerceIn(0, categories.lastIndex)
        notifyItemChanged(oldPos)
        notifyItemChanged(selectedIndex)
        onSelect(categories[selectedIndex])
    }

    /** Returns true when the currently selected category is adult or parent-locked. */
    fun isSelectedLocked(): Boolean {
        val cat = getSelectedCategory()
        val lower = cat.category_name.lowercase()
        val isAdult = "adult" in lower || "xxx" in lower || "porn" in lower
        return isAdult || lockedIds?.contains(cat.category_id) == true
    }
}
