/*
 * Applies focus styling for three kinds of views, casting owner and extra to the types each kind
 * expects. Kind 0 recolours a keyboard dialog button. Kind 1 highlights a profile card, shows its
 * actions and records it as the adapter's selection. Any other kind styles a series search field,
 * posts series runnables, and shows the custom keyboard when the field gains focus. One listener
 * handles both gaining and losing focus, so each branch resets on blur what it set on focus.
 */
package app.ui.listeners

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import app.profile.ProfileAdapter
import app.series.listener.SeriesRunnable
import app.series.listener.SeriesStateRunnable
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tv.qsmart.R
import com.tv.qsmart.dialogs.CustomKeyboardDialog
import com.tv.qsmart.screen.series.PortalSeries
import androidx.core.content.ContextCompat

class FocusDispatcher(
    val owner: Any,
    val kind: Int,
    val extra: Any,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val owner = owner as Button
                val dialog = extra as CustomKeyboardDialog
                // Colours and drawables are loaded from the dialog's context.
                val ctx = dialog.context
                if (hasFocus) {
                    owner.setTextColor(ContextCompat.getColor(ctx, R.color.main))
                    view.background = ContextCompat.getDrawable(ctx, R.drawable.round_corner_selector)
                } else {
                    owner.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                    view.background = ContextCompat.getDrawable(ctx, R.drawable.rounded_main_background)
                }
            }
            1 -> {
                val owner = owner as ProfileAdapter.ProfileViewHolder
                val adapter = extra as ProfileAdapter
                val binding = owner.binding
                if (hasFocus) {
                    binding.tvProfileName.setTextColor(ContextCompat.getColor(owner.itemView.context, R.color.yellow))
                    owner.setActionsVisible(true)
                    adapter.selected = owner.bindingAdapterPosition
                    // bindingAdapterPosition is -1 when the holder is no longer bound; the -1 is
                    // still stored in selected, but no primary action runs.
                    if (adapter.selected != -1) {
                        owner.profile?.let { adapter.onPrimaryAction(it) }
                    }
                } else {
                    binding.tvProfileName.setTextColor(ContextCompat.getColor(owner.itemView.context, R.color.light_gray))
                    // The check is posted so it runs after focus has moved to the next view;
                    // checked at once, none of the three views would have focus yet, and the
                    // actions would hide even when focus moves within the card.
                    binding.rootView.post {
                        // The actions hide only when none of the card's three views has focus, so
                        // moving between them keeps them.
                        if (!binding.containerProfile.hasFocus() && !binding.ivInfo.hasFocus() && !binding.ivRefresh.hasFocus()) {
                            owner.setActionsVisible(false)
                        }
                    }
                }
            }

            else -> {
                val owner = owner as PortalSeries
                // extra is the drawable put back as the search field's background on blur.
                val extra = extra as Drawable

                val binding = owner.binding
                if (hasFocus) {
                   (binding.searchInput as TextInputLayout).setBackground(ContextCompat.getDrawable(owner.requireContext(), R.drawable.series_selector))
                    val seriesRunnable = SeriesRunnable(owner, 1)
                    binding.rootView.post(seriesRunnable as Runnable)
                    // keyboardVisible follows the field's focus: it is set true here and false on
                    // blur.
                    owner.keyboardVisible = true

                    val keyboard = owner.customKeyboard
                    val searchInput = binding.search as TextInputEditText
                    keyboard.show(searchInput, false)
                } else {
                    (binding.searchInput as TextInputLayout).setBackground(extra)
                    owner.keyboardVisible = false

                    val stateRunnable = SeriesStateRunnable(owner, 1)
                    binding.rootView.post(stateRunnable as Runnable)
                }
            }
        }
    }
}
