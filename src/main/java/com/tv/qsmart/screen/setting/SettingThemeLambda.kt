/*
 * Sets the app-wide locale to the language tag at the chosen index, so index 1 of ["en", "fr"]
 * selects French.
 */
package com.tv.qsmart.screen.setting

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import kotlin.jvm.internal.Lambda

internal class SettingThemeLambda(
    private val list: ArrayList<String>
) : Lambda<Unit>(1), Function1<Int, Unit> {

    override fun invoke(intValue: Int) {
        val locales = LocaleListCompat.forLanguageTags(list[intValue])
        AppCompatDelegate.setApplicationLocales(locales)
    }
}
