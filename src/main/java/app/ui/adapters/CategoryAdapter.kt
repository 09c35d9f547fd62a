/*
 * Shows series categories as RecyclerView rows and highlights the row at selectedIndex unless
 * selection is disabled. Three special category ids get their own icons. Each bind paints the
 * row's background, text colour, font and icon tint from the selection state, then attaches a
 * click listener built with this adapter, kind 8 and the row's category. selectedIndex is a plain
 * field, so whoever changes it must also notify the adapter to repaint the affected rows.
 * getSelectedCategory reads selectedIndex back and falls back to the first row.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.LiveCategoryItemBinding
import app.epg.ItemClickListener
import com.tv.qsmart.R
import com.tv.qsmart.model.SeriesCategory
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

class CategoryAdapter(
    val categories: ArrayList<SeriesCategory>,
    val onclick: (SeriesCategory) -> Unit,
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Index of the highlighted row; it starts at 0, so the first category is highlighted until
     * this changes.
     */
    var selectedIndex = 0
    var selectionDisabled = false

    /**
     * Method to disable selection state change
     */
    fun updateSelectionDisabled(disabled: Boolean) {
        selectionDisabled = disabled
        // A full refresh is needed because the flag changes how the row at selectedIndex is
        // painted, and every bound row must re-read it.
        notifyDataSetChanged() // Notify adapter to update UI
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val view: View = holder.itemView
        val binding = holder.binding
        val textView = binding.title as AppCompatTextView
        val imageView = binding.icon as AppCompatImageView

        // Set selection state for the whole item
        if (!selectionDisabled && position == selectedIndex) { // Check if selection is disabled
            view.background = ContextCompat.getDrawable(view.context, R.drawable.round_corner_selector)
            textView.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.black))
            textView.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.robotoregular)
            textView.isSelected = !selectionDisabled && position == selectedIndex
            imageView.setColorFilter(ContextCompat.getColor(holder.itemView.context, android.R.color.black))
        } else {
            // Unselected rows are reset explicitly because a recycled holder may still carry the
            // selected background, colours and font.
            view.setBackgroundColor(view.context.resources.getColor(android.R.color.transparent))
            textView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))

            textView.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.robotolight)
            imageView.setColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.white))
        }

        val channelCategory = categories[position]
        textView.text = channelCategory.category_name

        // Ids -1, -2 and -3 get fixed icons; any other id hides the icon, so a recycled row never
        // shows a stale one.
        when (channelCategory.category_id) {
            "-1" -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.all_inclusive,
                    ),
                )
            }
            "-2" -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.star_white,
                    ),
                )
            }
            "-3" -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.icon_update,
                    ),
                )
            }
            else -> imageView.visibility = View.GONE
        }

        view.setOnClickListener(ItemClickListener(this, 8, channelCategory))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = LiveCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent)

        return CategoryViewHolder(binding)
    }

    /**
     * Falls back to index 0 when selectedIndex is past the end; for example, 5 with 3 items
     * returns the first category. An empty list still throws here.
     */
    fun getSelectedCategory(): SeriesCategory = categories[if (selectedIndex < itemCount) selectedIndex else 0]

    override fun getItemCount(): Int {
        return categories.size
    }

    inner class CategoryViewHolder(val binding: LiveCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.rootLayout)
}
