package app.data.cache

import android.view.MenuItem
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.os.bundleOf
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.tv.qsmart.R
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.screen.main.DrawerStateListener
import androidx.navigation.ui.NavigationUI

/**
 * Values other than 0 and 1 run the menu-restore branch.
 */
class SetupRunnable : Runnable {

    // 保存类型和Activity的引用
    @JvmField val type: Int
    @JvmField val activity: MainActivity

    constructor(type: Int, activity: MainActivity) {
        this.type = type
        this.activity = activity
    }

    companion object {
        /** A portal playlist's Live TV, Movies, Series and Search open the portal screens. */
        @JvmField val portalIds = mapOf(R.id.live_fragment to R.id.portalLive, R.id.movie_fragment to R.id.portalMovie,
            R.id.series_fragment to R.id.portalSeries, R.id.search_fragment to R.id.portalSearch)
    }

    override fun run() {
        when (type) {
            0 -> {
                MainActivity.runPostedTask(activity)
            }

            // navController must be assigned before both listeners are built from it, and data
            // loads only after navigation is wired.
            1 -> {
                val fragmentManager = activity.supportFragmentManager
                // 获取NavHostFragment
                val navHostFragment = fragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                // 设置导航对象
                activity.navController = navHostFragment.navController
                // Menu selection navigates to the item's destination, and the checked item follows
                // the current destination.
                NavigationUI.setupWithNavController(
                    activity.binding.navView as NavigationView,
                    activity.navController
                )
                // A portal playlist's items open the portal screens (portalIds). Each item opens its
                // screen afresh above the playlists: a restored stack would bring back the last screen
                // for the Playlists item.
                (activity.binding.navView as NavigationView).setNavigationItemSelectedListener { item ->
                    val portal = MainActivity.isPortalPlayList(activity.sessionPlayList.currentPlayList)
                    activity.menuIndex = (0 until activity.binding.navView.menu.size()).first { activity.binding.navView.menu.getItem(it) == item }
                    // The new screen starts on its categories (level 1): the closing drawer must not give it
                    // the level saved from the screen it replaces.
                    activity.initialMenuIndex = 1
                    activity.navController.navigate(portalIds[item.itemId]?.takeIf { portal } ?: item.itemId,
                        bundleOf("portalUrl" to activity.portalUrl, "portalUser" to activity.portalUser,
                            "portalPass" to activity.portalPass, "portalNick" to activity.portalNick).takeIf { portal },
                        NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(activity.navController.graph.startDestinationId, false).build())
                    activity.toggleMenuBar(false)
                    true
                }
                (activity.binding.drawerLayout as DrawerLayout).addDrawerListener(
                    DrawerStateListener((activity.binding.drawerLayout as DrawerLayout).getChildAt(0),
                        activity
                    )
                )
                activity.baseViewModel.loadData()
            }

            else -> {
                val index = activity.selectedMenuIndex
                // 获得NavigationView对象
                val rootView = activity.binding.navView as NavigationView
                // 判断当前索引是否在菜单范围内
                if (index < rootView.menu.size()) {
                    // 设置标记item选中
                    val markedMenu: MenuItem = (activity.binding.navView as NavigationView).menu.getItem(index)
                    markedMenu.setChecked(true)
                }

                // The first RecyclerView child is taken as the menu list; other children are
                // ignored.
                var count = (activity.binding.navView as NavigationView).childCount
                for (i in 0..<count) {
                    val rrv: View = (activity.binding.navView as NavigationView).getChildAt(i)
                    if (rrv is RecyclerView) {
                        // The list's row 0 is the header, so menu item i is adapter position i + 1.
                        rrv.scrollToPosition(activity.selectedMenuIndex + 1)
                        // 滚动后延迟请求焦点
                        rrv.postDelayed(FocusRunnable(rrv, activity), 50)
                        break
                    }
                }
            }
        }
    }
}
