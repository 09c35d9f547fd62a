package app.base

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Base fragment with shared UI helpers
 */
abstract class BaseFragment : Fragment() {
    /**
     * Static so callers without a fragment instance, including Java through JvmStatic, can show a
     * toast.
     */
    companion object {
        /**
         * Show a toast message
         */
        @JvmStatic
        fun showToast(context: Context?, message: String) {
            Toast.makeText(context ?: return, message, Toast.LENGTH_LONG).show()
        }
    }
}
