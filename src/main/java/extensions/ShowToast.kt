package extensions

import android.content.Context
import androidx.fragment.app.Fragment
import app.base.BaseFragment

/**
 * Lets any fragment (and helpers holding one) show a toast the way BaseFragment does.
 */
fun Fragment.showToast(context: Context?, message: String) = BaseFragment.showToast(context, message)
