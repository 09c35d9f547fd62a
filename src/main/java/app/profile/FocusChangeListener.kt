/*
 * Reacts to focus changes in one of two ways fixed by mode. With mode 0 the target is a profile
 * row holder whose action buttons show on focus and hide once focus leaves the row. With any other
 * mode the target is a Series screen: on focus its search box is restyled, list selection is
 * disabled and the custom keyboard is shown, and on blur the style is restored and the keyboard
 * dismissed.
 */
package app.profile

import android.view.View
import androidx.core.content.ContextCompat
import app.ui.adapters.CategoryAdapter
import com.tv.qsmart.screen.series.adapter.SeriesStreamAdapter
import com.tv.qsmart.R
import com.tv.qsmart.screen.series.Series

class FocusChangeListener(
    val target: Any,
    val mode: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                // The target is cast unchecked on every event, so pairing mode 0 with anything but
                // a ProfileViewHolder throws ClassCastException.
                val holder = target as ProfileAdapter.ProfileViewHolder
                if (hasFocus) {
                    holder.setActionsVisible(true)
                } else {
                    // Hiding is posted so the buttons go GONE only after the current focus change
                    // completes, and only when focus has left the row's three views (a move from
                    // one button to the other or up to the card keeps them).
                    holder.binding.root.post(Runnable {
                        val b = holder.binding
                        if (!b.containerProfile.hasFocus() && !b.ivInfo.hasFocus() && !b.ivRefresh.hasFocus()) {
                            holder.setActionsVisible(false)
                        }
                    })
                }
            }
            else -> {
                val series = target as Series
                if (hasFocus) {
                    val searchLayout = series.binding.searchInput as com.google.android.material.textfield.TextInputLayout
                    val focusBackground = ContextCompat.getDrawable(series.requireContext(), R.drawable.series_selector)
                    searchLayout.setBackground(focusBackground)
                    // The adapters use safe casts, so a list holding another adapter type is
                    // skipped, while the views themselves are cast unchecked.
                    val categoryAdapter = (series.binding.lvCategory as androidx.recyclerview.widget.RecyclerView).adapter
                    (categoryAdapter as? CategoryAdapter)?.updateSelectionDisabled(true)
                    val channelAdapter = (series.binding.lvStream as androidx.recyclerview.widget.RecyclerView).adapter
                    (channelAdapter as? SeriesStreamAdapter)?.setSelectionDisabled(true)
                    series.customKeyboard.show((series.binding.search as com.google.android.material.textfield.TextInputEditText), false)
                } else {
                    val searchLayout = series.binding.searchInput as com.google.android.material.textfield.TextInputLayout
                    // Each call loads a fresh drawable from resources rather than reusing one
                    // between the two states.
                    val unfocusBackground = ContextCompat.getDrawable(series.requireContext(), R.drawable.rounded_main_vertical)
                    searchLayout.setBackground(unfocusBackground)
                    series.customKeyboard.dismissIfShowing()
                }
            }
        }
    }
}
