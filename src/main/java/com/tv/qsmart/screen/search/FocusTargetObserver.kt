package com.tv.qsmart.screen.search

import android.view.View

internal class FocusTargetObserver(
  private val fragment: PortalSearch
) : Function1<Int?, Unit> {
  override fun invoke(it: Int?) {
    // 0: remember the focused view
    if (it != null && it == 0) {
      val currentFocus: View? = fragment.requireActivity().getCurrentFocus()
      if (currentFocus != null) {
        // If nothing has focus, the previously saved id stays in place.
        fragment.savedFocusId = currentFocus.getId()
      }
    }
    // 1: give focus back to that view, or else to the tab of the selected type
    if (it != null && it == 1) {
      val savedFocusId: Int? = fragment.savedFocusId
      if (savedFocusId != null) {
        // The saved view may be gone or not focusable, so the code falls through to the tab
        // fallback.
        val restored: View? = fragment.binding.getRoot().findViewById(savedFocusId)
        if (restored != null && restored.isFocusable()) {
          restored.requestFocus()
          // Returning here stops the tab fallback from taking focus away again.
          return
        }
      }
      // 2 = series, 3 = movie, anything else = live
      val selectedTab: Int? = fragment.searchViewModel.tabType.getValue()
      // A null tab type ends up on the live tab.
      if (selectedTab == null || selectedTab != 2) {
        if (selectedTab != null && selectedTab == 3) {
          fragment.binding.movieTab.requestFocus()
        } else {
          fragment.binding.liveTab.requestFocus()
        }
      } else {
        fragment.binding.seriesTab.requestFocus()
      }
    }
  }
}
