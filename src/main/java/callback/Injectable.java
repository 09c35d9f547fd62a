package callback;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Injector registered on an activity at construction: it runs once the activity's context is
 * available.
 */
public interface Injectable extends OnContextAvailableListener {
    void inject();

    @Override
    default void onContextAvailable(Context context) {
        inject();
    }
}
