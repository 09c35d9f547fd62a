/*
 * Small view helpers for the game day adapters: child view lookup and the fragment's NavController.
 */
package helpers

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import util.ViewLookup

object UiHelpers {
    @JvmStatic
    fun findChildViewById(id: Int, view: View): View? = ViewLookup.findChildViewById(id, view)

    @JvmStatic
    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)
}
