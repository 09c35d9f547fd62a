/*
 * Routes focus changes for several screens through one listener, choosing behaviour by the integer
 * kind and casting the stored target to the type that kind expects. Kind 0 re-applies a text icon
 * from its own state, and kind 1 tracks focus on an icon delegate. Kind 2 switches the search
 * field styling, list adapter focus and custom keyboard on a Movie screen, and any other kind
 * shows or hides a profile holder's actions. A target that does not match its kind throws
 * ClassCastException on the first focus event.
 */
package app.focus

import android.view.View
import androidx.core.content.ContextCompat
import com.tv.qsmart.R
import com.tv.qsmart.screen.movie.Movie
import app.movies.adapter.CategoryAdapter
import app.movies.adapter.StreamAdapter
import app.profile.ProfileAdapter

class SwitchFocusListener(
    private val target: Any,
    private val kind: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            // Kind 0 ignores hasFocus and refreshes the icon from whatever state the delegate
            // currently reports.
            0 -> {
                (target as TextIconDelegate).run { refreshIcon(currentIconState()) }
            }

            1 -> {
                (target as FocusIconDelegate).run {
                    focused = hasFocus
                    refreshState()
                    // Losing focus also unchecks the delegate and marks its state clean, so the
                    // next focus starts from an unchecked state.
                    if (!hasFocus) {
                        setChecked(false)
                        stateDirty = false
                    }
                }
            }

            2 -> {
                (target as Movie).run {
                    val searchLayout = binding.searchInput
                    if (hasFocus) {
                        searchLayout.background = ContextCompat.getDrawable(requireContext(), R.drawable.series_selector)
                        (binding.lvCategory.adapter as? CategoryAdapter)?.setFocused(true)
                        (binding.lvStream.adapter as? StreamAdapter)?.setFocused(true)
                        customKeyboard.show(binding.search, false)
                    } else {
                        searchLayout.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_main_vertical)
                        customKeyboard.dismissIfShowing()
                    }
                }
            }

            else -> {
                (target as ProfileAdapter.ProfileViewHolder).let { holder ->
                    if (hasFocus) {
                        holder.setActionsVisible(true)
                    } else {
                        // Hiding is posted to run after the current focus pass, and it is skipped
                        // if the manage popup is showing by then, so an open popup keeps the
                        // actions visible.
                        holder.binding.rootView.post {
                            if (!holder.managePopupMenu.isShowing) {
                                holder.setActionsVisible(false)
                            }
                        }
                    }
                }
            }
        }
    }
}
