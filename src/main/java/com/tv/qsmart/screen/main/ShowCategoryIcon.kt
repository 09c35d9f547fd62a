/*
 * Swaps the category list for the given bitmap. This happens only when the bitmap is non-null and
 * the activity's dialog is showing; otherwise nothing changes.
 */
package com.tv.qsmart.screen.main

import android.graphics.Bitmap
import android.view.View
import app.binding.CategoryListBinding

fun showCategoryIcon(bitmap: Bitmap?, activity: MainActivity, binding: CategoryListBinding) {
    if (bitmap != null) {
        val dialog = activity.alertDialog
        if (dialog != null && dialog.isShowing) {
            binding.lvCategory.visibility = View.GONE
            binding.categoryIcon.setImageBitmap(bitmap)
        }
    }
}
