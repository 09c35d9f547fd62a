/*
 * Mirrors the repository count into tvCount; the text shows a labelled total when the count is
 * positive and is cleared for zero or less.
 */
package com.tv.qsmart.screen.series

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

fun PortalSeries.observeTotalCount() {
    lifecycleScope.launch {
        viewModel.repositoryFlow
            .collect { it ->
                binding.tvCount.text = if (it.toInt() > 0) {
                    "Total Series: ${it.toInt()}"
                } else {
                    ""
                }
            }
    }
}
