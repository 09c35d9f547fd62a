package activity.contract

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.a_2

class StartActivityForResultContract : ActivityResultContract<Intent, a_2>() {
    override fun createIntent(context: ComponentActivity, input: Intent): Intent {
        // The caller's intent is launched unchanged, and no synchronous result is ever offered.
        return input
    }

    override fun parseResult(intent: Intent?, resultCode: Int): a_2 {
        return a_2(intent, resultCode)
    }
}
