package com.tv.qsmart.screen.setting

import android.app.AlertDialog
import android.content.res.Configuration
import android.os.LocaleList
import android.view.KeyEvent
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.fragment.NavHostFragment
import com.tv.qsmart.R
import com.tv.qsmart.screen.playlist.Picker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /** Settings of the Home Panel playlist, opened from the drawer's destination, with its categories in. */
    private fun settings(p: Picker): SettingFragment {
        p.activity.sessionPlayList.currentPlayList = p.cards().listOfUser.single { it.nick == "Home Panel" }
        p.activity.navController.navigate(R.id.setting_fragment)
        val host = p.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return p.until("Settings with its categories") {
            (host.childFragmentManager.primaryNavigationFragment as? SettingFragment)
                ?.takeIf { it.liveCategories != null && it.movieCategories != null }
        }
    }

    @Test
    fun editCategoriesTogglesHoldAcrossTabsAndAreSaved() {
        val p = Picker()
        val s = settings(p)
        p.key(KeyEvent.KEYCODE_ENTER)   // the first tile, Edit Categories
        val dialog = p.until("Edit Categories") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<Button>(R.id.tab_live) != null } }
        fun row(i: Int) = dialog.findViewById<LinearLayout>(R.id.itemContainer).getChildAt(i)
        row(0).performClick()                                   // live: News
        dialog.findViewById<Button>(R.id.tab_movies).performClick()
        row(1).performClick()                                   // movies: Drama
        dialog.findViewById<Button>(R.id.tab_live).performClick()
        row(1).performClick()                                   // live: Sports

        assertEquals("Live (2)", dialog.findViewById<Button>(R.id.tab_live).text.toString())
        assertEquals("Movies (1)", dialog.findViewById<Button>(R.id.tab_movies).text.toString())
        val id = s.playList!!.id
        p.until("the live ids saved") { runBlocking { s.tvDao.getHiddenCategoryIds("live", id) }.toSet().takeIf { it == setOf("1", "2") } }
        assertEquals(listOf("12"), runBlocking { s.tvDao.getHiddenCategoryIds("movie", id) })
    }

    @Test
    fun aLanguageChoiceGivesTheAppsTextsInThatLanguage() {
        val p = Picker()
        settings(p)
        listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER).forEach { p.key(it) }
        val dialog = p.until("the language list") { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { it.isShowing } }
        assertEquals(p.activity.getString(R.string.dlg_select_language), shadowOf(dialog).title.toString())
        shadowOf(dialog).clickOnItem(1)                         // Français

        val tags = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        assertEquals("fr", tags)
        // What the system then gives the app: its configuration in that language.
        val conf = Configuration(p.activity.resources.configuration).apply { setLocales(LocaleList.forLanguageTags(tags)) }
        assertEquals("Modifier les catégories", p.activity.createConfigurationContext(conf).getString(R.string.edit_categories_title))
    }
}
