/*
 * Gives a BaseActivity subclass its Hilt wiring. The constructor registers a SeriesInfoInjector to
 * run when a context becomes available. That injector checks the injected flag and calls
 * generatedComponent, which creates the ActivityComponentManager on first use. The default
 * ViewModel factory comes from Hilt's activity factory, which wraps the factory the superclass
 * supplies.
 */
package app.di;

import androidx.lifecycle.ViewModelProvider;

import com.tv.qsmart.activity.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class HiltSeriesActivityBase extends BaseActivity implements GeneratedComponentManagerHolder {
    public volatile ActivityComponentManager activityComponentManager;
    public final Object componentLock = new Object();
    /**
     * SeriesInfoInjector sets this to true before injecting, so a second context-available
     * callback does nothing.
     */
    public boolean injected = false;

    public HiltSeriesActivityBase() {
        addOnContextAvailableListener(new SeriesInfoInjector(this));
    }

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final GeneratedComponentManager componentManager() {
        // lazily created under double-checked locking
        if (this.activityComponentManager == null) {
            synchronized (this.componentLock) {
                if (this.activityComponentManager == null) {
                    this.activityComponentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.activityComponentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
