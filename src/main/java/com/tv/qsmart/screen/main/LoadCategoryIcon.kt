/*
 * Builds a QR code bitmap from a string on the caller's dispatcher, then shows it on the main
 * thread.
 */
package com.tv.qsmart.screen.main

import com.tv.qsmart.util.ApiEndpoint
import app.binding.CategoryListBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadCategoryIcon(str: String, activity: MainActivity, binding: CategoryListBinding) {
    try {
        val createQrCode = ApiEndpoint.createQrCode(str)
        // Views may only be changed on the main thread, so the display step switches there.
        withContext(Dispatchers.Main) {
            showCategoryIcon(createQrCode, activity, binding)
        }
    } catch (e: Exception) {
        // Failures leave the dialog unchanged
    }
}
