/*
 * Runs one of four category actions on a live-TV fragment, chosen by mode: 0 stops the category
 * list's scrolling and freezes its layout, 1 sets the shared player state to 2, 2 shows the
 * selected filterable category, and any other mode fills the portal stream list for the selected
 * category. Each branch casts the fragment to Live or PortalLive, so the mode must match the
 * fragment's class or a ClassCastException is thrown.
 */
package app.player

import androidx.fragment.app.Fragment
import app.channels.CategoryAdapter
import app.channels.FilterableCategoryAdapter
import com.tv.qsmart.screen.live.Live
import com.tv.qsmart.screen.live.PortalLive
import java.util.Locale

class LiveCategoryTask(
    val fragment: Fragment,
    val mode: Int
) : Runnable {
    override fun run() {

        val live: Any? = fragment

        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    val pl = live as PortalLive

                    // A missing or different adapter, or no selected category, ends the task with
                    // no change.
                    val adapter = pl.binding.lvCategory.adapter as? CategoryAdapter
                    val category = adapter?.getSelectedCategory()
                    if (category != null) {
                        val lockSetting = pl.portalViewModel.lockCategory
                        // The lock setting is a colon-separated list of category ids, e.g. "5:12"
                        // blocks ids 5 and 12. A null setting blocks nothing by id.
                        val blockedIds = lockSetting?.split(":") ?: emptyList()

                        val name = category.category_name.lowercase(Locale.ROOT)
                        // Names are lowercased with Locale.ROOT so the keyword check ignores case
                        // the same way on every device locale. A match blocks the category even if
                        // its id is not in the lock list.
                        val isNsfw = name.contains("adult") ||
                                name.contains("xxx") || name.contains("porn")
                        val blocked = blockedIds.contains(category.category_id) || isNsfw

                        // A blocked category empties the list and sets the first empty-state flag
                        // without fetching anything.
                        if (blocked) {
                            pl.updateEmptyState(true, false)
                            pl.showStreams(emptyList())

                        } else if (
                            category.category_id == "favorites" ||
                            category.category_id == "-2"
                        ) {
                            // Favorites
                            val playlist = pl.playList
                            // Favorites need a playlist; without one nothing is shown or cleared.
                            if (playlist != null) {
                                val favorites = pl.portalViewModel.getFavoriteStreams(
                                    pl.requireContext(),
                                    playlist
                                )
                                // An empty favorites result sets the second empty-state flag
                                // rather than the first, so it is reported apart from a blocked
                                // category.
                                if (favorites.isEmpty()) {
                                    pl.updateEmptyState(false, true)
                                    pl.showStreams(emptyList())
                                } else {
                                    pl.updateEmptyState(false, false)
                                    pl.showStreams(favorites.toList())
                                }
                            }
                            return
                        } else {

                            // Other categories clear the empty state and ask the view model to
                            // load streams by category id. This task does not call showStreams for
                            // them.
                            pl.updateEmptyState(false, false)
                            val playlist = pl.playList
                            if (playlist != null) {
                                pl.portalViewModel.loadStreams(
                                    pl.requireContext(),
                                    playlist,
                                    category.category_id
                                )
                            }
                            return
                        }
                    }
                    return
                }
                live as Live
                val category = (live.binding.lvCategory.adapter as FilterableCategoryAdapter?)
                    ?.getSelectedCategory()
                    ?: return
                live.showCategory(category)
                return
            }
            live as Live

            // Assigning value directly, unlike postValue, has to happen on the main thread.
            live.baseViewModel.playerState.value = 2
            return
        } else {
            live as Live
            live.binding.lvCategory.stopScroll()
            // After stopScroll, suppressLayout(true) keeps the list frozen until
            // suppressLayout(false) is called.
            live.binding.lvCategory.suppressLayout(true)
        }
    }
}
