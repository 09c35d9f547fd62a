/*
 * Wraps PortalSeries.selectCategory as a function value, so a category callback can be passed
 * wherever a lambda is expected.
 */
package com.tv.qsmart.screen.series

import com.tv.qsmart.model.SeriesCategory

class CategorySelector(private val portalSeries: PortalSeries) : (SeriesCategory) -> Unit {
    override fun invoke(selectedCategory: SeriesCategory) {
        portalSeries.apply {
            selectCategory(selectedCategory)
        }
    }
}
