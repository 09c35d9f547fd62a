package app.di;

import com.tv.qsmart.screen.main.MainActivity;
import com.tv.qsmart.screen.main.MainActivity_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MainActivity: owns the activity component manager and injects MainActivity once its context is available.
 */
public abstract class HiltMainActivityBase extends HiltActivityBase {
    @Override
    protected void inject() {
        ((MainActivity_GeneratedInjector) generatedComponent()).injectMainActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
    }
}
