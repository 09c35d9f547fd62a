/*
 * Focus listener for items in the detail screens' RecyclerViews; the type code decides which
 * activity the stored BaseActivity is cast to: 0 for MovieInfo, 1 for PortalSeriesInfo, any other
 * value for SeriesInfo. When an item gains focus it is marked selected, its row is scrolled to it,
 * the page's nestedScrollView is smoothly scrolled so the section header for that list is in view
 * unless the screen's navigation flag is set, the focused index is stored in the matching adapter,
 * and for the media list a screen runnable is debounced by 250 ms. Losing focus only clears the
 * selected state.
 */
package app.movieinfo.callbacks

import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.R
import com.tv.qsmart.activity.BaseActivity
import com.tv.qsmart.screen.movieinfo.CastAdapter
import com.tv.qsmart.screen.movieinfo.MediaAdapter
import com.tv.qsmart.screen.movieinfo.MovieInfo
import com.tv.qsmart.screen.movieinfo.TrailerAdapter
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo
import com.tv.qsmart.screen.seriesinfo.SeriesInfo
import kotlin.math.abs

/**
 * view is the item this listener is set on and is used in place of the callback's v; recyclerView
 * is the list holding it, whose id selects the section header, the adapter to update and the media
 * debounce.
 */
class SectionFocusListener2(
    private val view: View,
    private val recyclerView: RecyclerView,
    private val activity: BaseActivity,
    private val type: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        when (type) {
            0 -> {
                // Unchecked cast: creating this listener with type 0 for any activity that is not
                // MovieInfo throws ClassCastException on the first focus change.
                val movieInfo = activity as MovieInfo
                // Selected state mirrors focus, so on focus loss nothing but this line runs.
                view.isSelected = hasFocus

                if (hasFocus) {
                    // getChildAdapterPosition gives NO_POSITION when the item's adapter position
                    // is not known, for example while it is being removed, and then all the work
                    // below is skipped.
                    val position = recyclerView.getChildAdapterPosition(view)
                    if (position != RecyclerView.NO_POSITION) {
                        // Aligns the row on the focused item; the page scroll below concerns the
                        // section header, not the item.
                        movieInfo.scrollToPosition(position, recyclerView)


                        // Maps each known list to its section header so the whole section is
                        // brought into view; a list with another id scrolls to the item itself.
                        val targetView = when (recyclerView.id) {
                            R.id.rv -> movieInfo.binding.sectionWatch
                            R.id.rv_cast -> movieInfo.binding.sectionCast
                            R.id.rv_media -> movieInfo.binding.sectionMedia
                            R.id.rv_trailers -> movieInfo.binding.sectionTrailers
                            else -> view
                        }
                        // Only the page scroll is skipped while isNavigating is true; the adapter
                        // bookkeeping further down still runs.
                        if (!movieInfo.isNavigating) {
                            val scrollView = movieInfo.binding.nestedScrollView
                            targetView.let {
                                    // Get the target view's position relative to the scroll container
                                    val targetRect = Rect()
                                    // getDrawingRect gives the bounds in the target's own
                                    // coordinates and the offset call converts them into
                                    // binding.scrolling coordinates, which are then compared with
                                    // nestedScrollView's scrollY; the target must be a descendant
                                    // of scrolling or that call throws IllegalArgumentException.
                                    it.getDrawingRect(targetRect)
                                    movieInfo.binding.scrolling.offsetDescendantRectToMyCoords(it, targetRect)

                                    // Check if target is above visible area or below visible area
                                    val viewportHeight = scrollView.height
                                    // The visible band runs from scrollY to scrollY plus the
                                    // scroll view's height, in the same coordinates as targetRect.
                                    val scrollViewTop = scrollView.scrollY
                                    val scrollViewBottom = scrollViewTop + viewportHeight
                                    val buffer = 40  // buffer in pixels

                                    // Worked example, height 1000 and scrollY 500: the band is 500
                                    // to 1500 and the target counts as in view only if its top is
                                    // at least 540 and its bottom at most 1460; top 300 gives
                                    // scrollToY 260, while top 1400 with bottom 1600 gives 1600 -
                                    // 1000 + 40 = 640, leaving its bottom 40 px above the lower
                                    // edge.
                                    if (targetRect.top < (scrollViewTop + buffer) || targetRect.bottom > scrollViewBottom - buffer) {
                                        // Calculate scroll position to bring the target into view
                                        var scrollToY = -1
                                        // The top test runs first, so a section taller than the
                                        // band, which fails both tests, is aligned by its top; the
                                        // upward target is floored at 0 and the downward one is
                                        // not capped here.
                                        if (targetRect.top < (scrollViewTop + buffer)) {
                                            // Target is above visible area - scroll up
                                            scrollToY = (targetRect.top - buffer).coerceAtLeast(0)
                                        } else if (targetRect.bottom > scrollViewBottom - buffer) {
                                            // Target is below visible area - scroll down
                                            scrollToY = (targetRect.bottom - viewportHeight + buffer)
                                        }

                                        // Smooth scroll to target position
                                        if (scrollToY != -1 && abs(scrollViewTop - scrollToY) > 20) {
                                            // Moves of 20 px or less are skipped; otherwise
                                            // ObjectAnimator drives the "scrollY" property,
                                            // calling setScrollY on nestedScrollView each frame
                                            // from its current value to scrollToY.
                                            val animator = ObjectAnimator.ofInt(
                                                scrollView,
                                                "scrollY",
                                                scrollToY
                                            )
                                            // Each qualifying focus change starts its own 400 ms
                                            // decelerating animator; nothing here cancels one
                                            // still running from an earlier focus.
                                            animator.duration = 400
                                            animator.interpolator = DecelerateInterpolator()
                                            animator.start()
                                        }
                                    }
                                }
                        }



                        // Track selected position in adapters
                        if (recyclerView.id == R.id.rv_media) {
                            (recyclerView.adapter as? MediaAdapter)?.selectedPosition = position
                        }
                        // Safe casts leave the selection untouched if the adapter is another type;
                        // trailer focus also stores the index on the screen as
                        // selectedTrailerIndex, which does not depend on the cast.
                        if (recyclerView.id == R.id.rv_trailers) {
                            (recyclerView.adapter as? com.tv.qsmart.screen.movieinfo.TrailerAdapter)?.selectedPosition = position
                            movieInfo.selectedTrailerIndex = position
                        }
                        if (recyclerView.id == R.id.rv_cast) {
                            (recyclerView.adapter as? CastAdapter)?.selectedPosition = position
                        }

                        // Debounced update for the focused media item
                        if (recyclerView.id == R.id.rv_media) {
                            // items is read by the media list's adapter position: getOrNull gives
                            // null past its end, which skips the update, but a non-null entry that
                            // is not Media2 makes this cast throw.
                            val media = movieInfo.items.getOrNull(position) as MediaAdapter.Media2?
                            media?.profile?.let { url ->
                                movieInfo.pendingTitle = url
                                val handler = movieInfo.handler
                                val runnable = movieInfo.focusRunnable
                                // Remove then repost debounces: focusing five media items 100 ms
                                // apart cancels four pending posts and leaves one run 250 ms after
                                // the fifth focus, with the fifth item's profile in pendingTitle.
                                // A Media2 with a null profile leaves any earlier pending post in
                                // place.
                                handler.removeCallbacks(runnable)
                                handler.postDelayed(runnable, 250)
                            }
                        }
                    }
                }

            }

            // Same sequence for PortalSeriesInfo with its own member names; the page scroll is
            // gated by keyNavigating and the adapters are the seriesinfo ones.
            1 -> {
                val portalSeriesInfo = activity as PortalSeriesInfo
                view.isSelected = hasFocus

                if (hasFocus) {
                    if (recyclerView.id == R.id.rv) {
                        // Items in rv have any running property animation cancelled and their
                        // scale reset to 1 as they gain focus.
                        view.animate().cancel()
                        view.scaleX = 1f
                        view.scaleY = 1f
                    }


                    val position = recyclerView.getChildAdapterPosition(view)
                    if (position != RecyclerView.NO_POSITION) {
                        // Row alignment here goes through scrollRowToPosition instead of
                        // MovieInfo's scrollToPosition.
                        portalSeriesInfo.scrollRowToPosition(position, recyclerView)

                        val targetView = when (recyclerView.id) {
                            R.id.rv -> portalSeriesInfo.binding.sectionWatch
                            R.id.rv_cast -> portalSeriesInfo.binding.sectionCast
                            R.id.rv_media -> portalSeriesInfo.binding.sectionMedia
                            R.id.rv_trailers -> portalSeriesInfo.binding.sectionTrailers
                            else -> view
                        }


                        // keyNavigating plays the part isNavigating does for MovieInfo: while it
                        // is true, only the page scroll is skipped.
                        if (!portalSeriesInfo.keyNavigating) {
                            val scrollView = portalSeriesInfo.binding.nestedScrollView


                            targetView.let {
                                // Get the target view's position relative to the scroll container
                                val targetRect = Rect()
                                it.getDrawingRect(targetRect)
                                // Same conversion into binding.scrolling coordinates, same 40 px
                                // band test and same 20 px threshold as the MovieInfo branch.
                                portalSeriesInfo.binding.scrolling.offsetDescendantRectToMyCoords(
                                    it,
                                    targetRect
                                )

                                // Check if target is above visible area or below visible area
                                val viewportHeight = scrollView.height
                                val scrollViewTop = scrollView.scrollY
                                val scrollViewBottom = scrollViewTop + viewportHeight
                                val buffer = 40  // buffer in pixels

                                if (targetRect.top < (scrollViewTop + buffer) || targetRect.bottom > scrollViewBottom - buffer) {
                                    // Calculate scroll position to bring the target into view
                                    var scrollToY = -1
                                    if (targetRect.top < (scrollViewTop + buffer)) {
                                        // Target is above visible area - scroll up
                                        scrollToY = (targetRect.top - buffer).coerceAtLeast(0)
                                    } else if (targetRect.bottom > scrollViewBottom - buffer) {
                                        // Target is below visible area - scroll down
                                        scrollToY = (targetRect.bottom - viewportHeight + buffer)
                                    }

                                    // Smooth scroll to target position
                                    if (scrollToY != -1 && abs(scrollViewTop - scrollToY) > 20) {
                                        val animator = ObjectAnimator.ofInt(
                                            scrollView,
                                            "scrollY",
                                            scrollToY
                                        )
                                        animator.duration = 400
                                        animator.interpolator = DecelerateInterpolator()
                                        animator.start()
                                    }
                                }
                            }
                        }


                        // Track selected position in adapters
                        if (recyclerView.id == R.id.rv_media) {
                            (recyclerView.adapter as? com.tv.qsmart.screen.seriesinfo.MediaAdapter)?.selectedPosition =
                                position
                        }
                        if (recyclerView.id == R.id.rv_trailers) {
                            (recyclerView.adapter as? com.tv.qsmart.screen.seriesinfo.TrailerAdapter)?.selectedPosition =
                                position
                            // The focused trailer index is kept on the screen as trailerIndex
                            // whether or not the adapter cast succeeds.
                            portalSeriesInfo.trailerIndex = position

                        }
                        if (recyclerView.id == R.id.rv_cast) {
                            (recyclerView.adapter as? com.tv.qsmart.screen.seriesinfo.CastAdapter)?.selectedPosition =
                                position

                        }

                        // Debounced update for the focused media item
                        if (recyclerView.id == R.id.rv_media) {
                            // For this screen, media entries are read from trailers rather than a
                            // separate list, and each must be the seriesinfo Media2 type or the
                            // cast throws.
                            val media =
                                portalSeriesInfo.trailers.getOrNull(position) as com.tv.qsmart.screen.seriesinfo.MediaAdapter.Media2?
                            media?.profile?.let { url ->

                                portalSeriesInfo.pendingTitle = url
                                // Debounced through mainHandler and focusRunnable, with the same
                                // 250 ms remove-and-repost pattern.
                                val handler = portalSeriesInfo.mainHandler
                                val runnable = portalSeriesInfo.focusRunnable
                                handler.removeCallbacks(runnable)
                                handler.postDelayed(runnable, 250)
                            }
                        }
                    }
                }

            }

            else -> {
                // Every other type value lands here and casts to SeriesInfo, throwing
                // ClassCastException for any other activity.
                val seriesInfo = activity as SeriesInfo
                view.isSelected = hasFocus

                if (hasFocus) {
                    val position = recyclerView.getChildAdapterPosition(view)
                    if (position != RecyclerView.NO_POSITION) {
                        // Unlike type 1, rv items get no scale reset before the row scroll.
                        seriesInfo.scrollRowToPosition(position, recyclerView)

                        val targetView = when (recyclerView.id) {
                            R.id.rv -> seriesInfo.binding.sectionWatch
                            R.id.rv_cast -> seriesInfo.binding.sectionCast
                            R.id.rv_media -> seriesInfo.binding.sectionMedia
                            R.id.rv_trailers -> seriesInfo.binding.sectionTrailers
                            else -> view
                        }

                        // While isHorizontalNav is true, only the page scroll is skipped.
                        if (!seriesInfo.isHorizontalNav) {
                            val scrollView = seriesInfo.binding.nestedScrollView

                            targetView.let {
                                // Get the target view's position relative to the scroll container
                                val targetRect = Rect()
                                it.getDrawingRect(targetRect)
                                seriesInfo.binding.scrolling.offsetDescendantRectToMyCoords(
                                    it,
                                    targetRect
                                )

                                // Check if target is above visible area or below visible area
                                val viewportHeight = scrollView.height
                                val scrollViewTop = scrollView.scrollY
                                val scrollViewBottom = scrollViewTop + viewportHeight
                                val buffer = 40  // buffer in pixels

                                if (targetRect.top < (scrollViewTop + buffer) || targetRect.bottom > scrollViewBottom - buffer) {
                                    // Calculate scroll position to bring the target into view
                                    var scrollToY = -1
                                    if (targetRect.top < (scrollViewTop + buffer)) {
                                        // Target is above visible area - scroll up
                                        scrollToY = (targetRect.top - buffer).coerceAtLeast(0)
                                    } else if (targetRect.bottom > scrollViewBottom - buffer) {
                                        // Target is below visible area - scroll down
                                        scrollToY = (targetRect.bottom - viewportHeight + buffer)
                                    }

                                    // Smooth scroll to target position
                                    if (scrollToY != -1 && abs(scrollViewTop - scrollToY) > 20) {
                                        val animator = ObjectAnimator.ofInt(
                                            scrollView,
                                            "scrollY",
                                            scrollToY
                                        )
                                        animator.duration = 400
                                        animator.interpolator = DecelerateInterpolator()
                                        animator.start()
                                    }
                                }
                            }

                        }


                        // Track selected position in adapters
                        if (recyclerView.id == R.id.rv_media) {
                            (recyclerView.adapter as? com.tv.qsmart.screen.seriesinfo.MediaAdapter)?.selectedPosition =
                                position
                        }
                        if (recyclerView.id == R.id.rv_trailers) {
                            (recyclerView.adapter as? com.tv.qsmart.screen.seriesinfo.TrailerAdapter)?.selectedPosition =
                                position
                            // trailerIndex records the focused trailer even when the adapter is
                            // not the seriesinfo TrailerAdapter.
                            seriesInfo.trailerIndex = position

                        }
                        if (recyclerView.id == R.id.rv_cast) {
                            (recyclerView.adapter as? com.tv.qsmart.screen.seriesinfo.CastAdapter)?.selectedPosition =
                                position

                        }

                        // Debounced update for the focused media item
                        if (recyclerView.id == R.id.rv_media) {
                            // Media entries again come from trailers, read with getOrNull and cast
                            // to the seriesinfo Media2 type.
                            val media =
                                seriesInfo.trailers.getOrNull(position) as com.tv.qsmart.screen.seriesinfo.MediaAdapter.Media2?
                            media?.profile?.let { url ->

                                seriesInfo.pendingTitle = url
                                val handler = seriesInfo.mainHandler
                                // This branch reposts scrollRunnable, not focusRunnable, on
                                // mainHandler after the same 250 ms debounce.
                                val runnable = seriesInfo.scrollRunnable
                                handler.removeCallbacks(runnable)
                                handler.postDelayed(runnable, 250)
                            }
                        }
                    }
                }

            }


        }
    }

}
