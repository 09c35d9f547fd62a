/*
 * Shows movie categories as rows with a title and, for three known names, an icon, and reports a
 * tapped row through onClick. A row gets the rounded highlight with black text and icon only while
 * hasFocus is false and its index equals selectedPosition. setFocused flips that flag and rebinds
 * every row. Callers set selectedPosition and read it back through getSelectedCategory.
 */
package app.movies.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.LiveCategoryItemBinding
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieCategory

class CategoryAdapter(
    private val categories: MutableList<MovieCategory>,
    val onClick: (MovieCategory) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index into categories of the remembered row; nothing in this class assigns it, so callers
     * keep it current.
     */
    var selectedPosition: Int = 0
    /**
     * Starts false, so the first bind already highlights row 0 until setFocused(true) is called.
     */
    var hasFocus: Boolean = false

    inner class CategoryViewHolder(val binding: LiveCategoryItemBinding) : RecyclerView.ViewHolder(binding.rootLayout)

    fun getSelectedCategory(): MovieCategory {
        /**
         * An index past the end falls back to row 0, e.g. selectedPosition 5 with 3 categories
         * returns the first one; the list must not be empty, since categories[0] is read either
         * way.
         */
        val position = if (selectedPosition < itemCount) selectedPosition else 0
        return categories[position]
    }

    fun setFocused(focused: Boolean) {
        hasFocus = focused
        // Every row's look depends on hasFocus, so all rows are rebound rather than one.
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category: MovieCategory = categories[position]
        val isFocused = hasFocus
        when (holder) {
            is CategoryViewHolder -> {
                val binding = holder.binding
                val titleText = binding.titleText
                val iconImage = binding.icon as ImageView

                // While the list holds focus no row is highlighted; the remembered row is marked
                // only when focus is elsewhere.
                val isSelected = !isFocused && position == selectedPosition

                if (isSelected) {
                    holder.itemView.background = holder.itemView.context.getDrawable(R.drawable.round_corner_selector)
                    titleText.setTextColor(ContextCompat.getColor(holder.itemView.context,android.R.color.black))
                    titleText.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.robotoregular)
                    iconImage.setColorFilter(ContextCompat.getColor(holder.itemView.context,android.R.color.black))
                } else {
                    holder.itemView.setBackgroundColor(holder.itemView.context.resources.getColor(android.R.color.transparent))
                    titleText.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
                    titleText.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.robotolight)
                    iconImage.setColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.white))
                }
                titleText.text = category.category_name

                // The match ignores case, so "Favorite" and "FAVORITE" both get the star; any
                // other name hides the icon with GONE, so a recycled row does not keep an earlier
                // icon.
                when (category.category_name.uppercase()) {
                    "ALL" -> {
                        iconImage.visibility = View.VISIBLE
                        iconImage.setImageResource(R.drawable.all_inclusive)
                    }
                    "RECENTLY WATCHED" -> {
                        iconImage.visibility = View.VISIBLE
                        iconImage.setImageResource(R.drawable.icon_update)
                    }
                    "FAVORITE" -> {
                        iconImage.visibility = View.VISIBLE
                        iconImage.setImageResource(R.drawable.star_white)
                    }
                    else -> iconImage.visibility = View.GONE
                }
                // The listener is replaced on every bind, so it always reports the category now
                // shown in this row.
                holder.itemView.setOnClickListener { onClick(category) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LiveCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        return CategoryViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return categories.size
    }
}
