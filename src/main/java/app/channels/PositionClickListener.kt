/*
 * Forwards a category row click to selectCategory of the adapter that kind picks, but only while
 * that adapter is not focused; the position is fixed at bind time, so each rebind installs a new
 * listener.
 */
package app.channels

import androidx.recyclerview.widget.RecyclerView

class PositionClickListener(
    private val adapter: RecyclerView.Adapter<*>,
    private val position: Int,
    private val kind: Int, // 0 = FilterableCategoryAdapter, 1 = CategoryAdapter
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (kind) {
            0 -> {
                val target = adapter as FilterableCategoryAdapter
                if (!target.focused) {
                    target.selectCategory(position)
                }
            }
            else -> { // any other kind → CategoryAdapter
                val target = adapter as CategoryAdapter
                if (!target.focused) {
                    target.selectCategory(position)
                }
            }
        }
    }
}
