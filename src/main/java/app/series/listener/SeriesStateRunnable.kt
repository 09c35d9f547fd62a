/*
 * Type 0 reapplies the category adapter's selected category through selectCategory. Any other type
 * turns selection back on, in the category list when credits is 1 or in the series paging adapter
 * when it is 2, undoing SeriesRunnable. Any other credits value, null included, does nothing.
 */
package app.series.listener

import app.ui.adapters.CategoryAdapter
import com.tv.qsmart.screen.series.PortalSeries

internal class SeriesStateRunnable(val series: PortalSeries, val type: Int) : Runnable {
    override fun run() {
        series.apply {
            when (type) {
                0 -> {
                    (binding.lvCategory.adapter as? CategoryAdapter)?.let {
                        selectCategory(it.getSelectedCategory())
                    }
                }

                else -> {
                    when (sharedViewModel.credits.value) {
                        1 -> {
                            (binding.lvCategory.adapter as? CategoryAdapter)?.selectionDisabled =
                                false
                        }

                        2 -> {
                            // Only this branch redraws its adapter after turning selection back
                            // on.
                            seriesPagingAdapter?.selectionDisabled = false
                            seriesPagingAdapter?.notifyDataSetChanged()
                        }
                    }
                }

            }
        }
    }
}
