/*
 * Reacts to drawer events. Sliding shrinks and shifts the content view. Opening parks the credits
 * value in initialMenuIndex and refreshes announcements and the navigation view. Closing puts the
 * parked value back.
 */
package com.tv.qsmart.screen.main

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.data.cache.SetupRunnable
import com.google.android.material.navigation.NavigationView

class DrawerStateListener(
    private val contentView: View,
    private val activity: MainActivity
) : DrawerLayout.DrawerListener {

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

        // Example: an offset of 0.5 gives scale 0.95 and moves the content half the drawer's
        // width; fully open gives 0.9.
        val scale = 1f - (0.1f * slideOffset)
        contentView.scaleX = scale
        contentView.scaleY = scale
        contentView.translationX = drawerView.width * slideOffset
    }

    override fun onDrawerOpened(drawerView: View) {

        val savedCredit =
            activity.baseViewModel.credits.value ?: 1

        // A null value counts as 1. The parked value returns in onDrawerClosed only if credits is
        // still 0 then.
        if (savedCredit != 0) {

            activity.initialMenuIndex = savedCredit
            activity.baseViewModel.credits.postValue(0)

        }
        activity.getMacAddressAsync { mac ->
            activity.baseViewModel.fetchAnnouncements(mac)
        }
        (activity.binding.navView as NavigationView).post(SetupRunnable(2, activity))
    }

    override fun onDrawerClosed(drawerView: View) {

        val currentCredit =
            activity.baseViewModel.credits.value

        if (currentCredit == 0) {
            activity.baseViewModel.credits.postValue(
                activity.initialMenuIndex
            )
        }
    }

    override fun onDrawerStateChanged(newState: Int) {}
}
