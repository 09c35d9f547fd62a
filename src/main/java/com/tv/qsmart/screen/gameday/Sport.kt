/*
 * Defines the sports game day loads, in the order load queries them and lists failedSports. path
 * forms the SharedPreferences cache key, label and icon are resource IDs, and accent is an ARGB
 * colour packed into an Int.
 */
package com.tv.qsmart.screen.gameday

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.tv.qsmart.R

enum class Sport(
    val path: String,
    @StringRes val label: Int,
    @DrawableRes val icon: Int,
    val accent: Int,
) {
    FOOTBALL("football", R.string.gd_football, R.drawable.ic_sport_football, 0xFF4DA3FF.toInt()),
    BASKETBALL("basketball", R.string.gd_basketball, R.drawable.ic_sport_basketball, 0xFFF5A623.toInt()),
    HOCKEY("hockey", R.string.gd_ice_hockey, R.drawable.ic_sport_hockey, 0xFF5AC8FA.toInt()),
    BASEBALL("baseball", R.string.gd_baseball, R.drawable.ic_sport_baseball, 0xFF34C759.toInt()),
    AMERICAN_FOOTBALL("american-football", R.string.gd_american_football, R.drawable.ic_sport_american_football, 0xFFAF52DE.toInt()),
    MMA("mma", R.string.gd_mma, R.drawable.ic_sport_mma, 0xFFFF3B30.toInt());

    companion object
}
