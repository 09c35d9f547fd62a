/*
 * Requests a set of runtime permissions. createIntent packs the names under EXTRA_PERMISSIONS, and
 * createSynchronousResult answers at once when nothing needs asking. parseResult pairs the
 * returned names with their grant codes in a map. A null from createSynchronousResult is the
 * signal that a launch is required.
 */
package activity.contract

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat

class RequestMultiplePermissionsContract : ActivityResultContract<Array<out String?>, Map<String?, Boolean?>?>() {
    override fun createIntent(context: ComponentActivity, input: Array<out String?>): Intent {
        return Intent(ACTION_REQUEST_PERMISSIONS)
            .putExtra(EXTRA_PERMISSIONS, input)
    }

    override fun createSynchronousResult(
        context: ComponentActivity,
        input: Array<out String?>
    ): SynchronousResult<Map<String?, Boolean?>?>? {
        // An empty request finishes without a launch and yields an empty map.
        if (input.isEmpty()) {
            return SynchronousResult(emptyMap())
        }
        // The shortcut needs every name to be granted already. With two names granted and one not,
        // this returns null, so the request is launched. The !! makes a null entry throw here.
        val allGranted = input.all {
            ContextCompat.checkSelfPermission(
                context,
                it!!
            ) == PackageManager.PERMISSION_GRANTED
        }
        return if (allGranted) {
            SynchronousResult(input.associateWith {
                true
            })
        } else {
            null
        }
    }

    /**
     * A non-OK code, a missing intent or a missing extra each gives an empty map, never null.
     */
    override fun parseResult(intent: Intent?, resultCode: Int): Map<String?, Boolean?>? {
        if (resultCode != Activity.RESULT_OK) {
            return emptyMap<String?, Boolean?>()
        }

        if (intent == null) {
            return emptyMap<String?, Boolean?>()
        }

        val permissions: Array<String?>? = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        val grantResults: IntArray? = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS)

        if (grantResults == null || permissions == null) {
            return emptyMap<String?, Boolean?>()
        }

        val grantState = grantResults.map { result ->
            result == PackageManager.PERMISSION_GRANTED
        }

        // zip stops at the shorter list. With three names and two results, the third name is left
        // out of the map.
        return permissions.asList().zip(grantState).toMap()
    }

    companion object {
        private const val ACTION_REQUEST_PERMISSIONS: String =
            "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"

        const val EXTRA_PERMISSIONS: String = "androidx.activity.result.contract.extra.PERMISSIONS"

        const val EXTRA_PERMISSION_GRANT_RESULTS: String = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"
    }
}
