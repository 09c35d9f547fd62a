package activity.contract

import android.content.Intent
import androidx.activity.ComponentActivity

abstract class ActivityResultContract<I, O> {

    /** Builds the [Intent] to launch for the given [input]. */
    abstract fun createIntent(context: ComponentActivity, input: I): Intent
    /**
     * Turns the returned intent and result code into the output. The intent may be null.
     */
    abstract fun parseResult(intent: Intent?, resultCode: Int): O

    /** Returns a result without launching anything, or null when a launch is needed. */
    open fun createSynchronousResult(context: ComponentActivity, input: I): SynchronousResult<O>? = null
    class SynchronousResult<T>(val value: T)
}
