/*
 * Handles remote key presses on the EPG dialog, and only on ACTION_DOWN events. Enter or center
 * passes the highlighted now-playing item to the dialog's callback. Up and down move the dialog's
 * selection. Left and right step the view model's statusIndex by one. The listener always returns
 * false, so the dialog's own key handling still runs after it.
 */
package com.tv.qsmart.screen.epg

import android.content.DialogInterface
import android.view.KeyEvent
import ui.epg.EpgNowPlayingAdapter

class EpgKeyListener(
    private val dialog: EpgDataDialog,
) : DialogInterface.OnKeyListener {

    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            val viewModel = dialog.viewModel

            when (keyCode) {
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                    dialog.alertdialogEpgBinding.rightList.run {
                        // A missing or empty adapter skips selection, so items is never indexed
                        // when empty; the cast expects the right list to hold an
                        // EpgNowPlayingAdapter.
                        if ((adapter?.itemCount ?: 0) > 0) {
                            (adapter as EpgNowPlayingAdapter).run {
                                dialog.epgDialogCallback.onItemSelected(items[selectedPosition])
                            }
                        }
                    }

                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    dialog.moveSelection(true)
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    dialog.moveSelection(false)
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    viewModel?.let {
                        val position = it.statusIndex
                        position.value?.let {
                            // Left stops at 0 and right stops at visibleDays, so the focused list
                            // (statusIndex) stays within 0..visibleDays.
                            if(it > 0){
                                position.value = it - 1
                            }
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    viewModel?.let {
                        val position = it.statusIndex
                        position.value?.let {
                            // With visibleDays 3, statusIndex 2 becomes 3, and a further right
                            // press at 3 changes nothing.
                            if(viewModel.visibleDays > it){
                                position.value = it + 1
                            }
                        }
                    }
                }
                else -> {
                }
            }

        }
        return false
    }
}
