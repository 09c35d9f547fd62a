/*
 * Adds the tracker's lifecycle observer to an attached child fragment whose tag was pending in
 * childTags. The tag is removed on use, so each pending tag triggers only once.
 */
package app.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener

class ChildFragmentListener(val owner: ChildFragmentTracker) : FragmentOnAttachListener {

    override fun onAttachFragment(fm: FragmentManager, fragment: Fragment) {
        if (!owner.childTags.remove(fragment.tag)) return
        fragment.lifecycle.addObserver(owner.observer)
    }
}
