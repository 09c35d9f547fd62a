package viewmodel

import androidx.lifecycle.ViewModelStoreOwner

/** The owner a `by viewModels()` lazy resolves to. */
object ViewModelOwners {
    fun resolveOwner(owner: Lazy<ViewModelStoreOwner>): ViewModelStoreOwner = owner.value
}
