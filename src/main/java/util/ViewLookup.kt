/*
 * View lookup used by the hand-written bindings and adapters: the view with the given id
 * under the root view, or null.
 */
package util

import android.view.View
import androidx.viewbinding.ViewBindings

object ViewLookup {
    @JvmStatic
    fun findChildView(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)

    @JvmStatic
    fun findChildViewById(id: Int, view: View): View? = findChildView(id, view)
}
