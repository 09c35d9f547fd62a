package app.di;

import androidx.lifecycle.ViewModelProvider;

import com.tv.qsmart.screen.epgplayer.EpgPlayerActivity;
import com.tv.qsmart.activity.BaseActivity;

import app.epg.PlayerHost;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of EpgPlayerActivity: owns the activity component manager and injects EpgPlayerActivity once its context is available.
 */
public abstract class HiltEpgPlayerActivityBase extends BaseActivity implements GeneratedComponentManagerHolder {
    public volatile ActivityComponentManager activityComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public HiltEpgPlayerActivityBase() {
        addOnContextAvailableListener(context -> inject());
    }

    protected void inject() {
        if (!this.injected) {
            this.injected = true;
            ((PlayerHost) generatedComponent()).injectEpgPlayerActivity(UnsafeCasts.<EpgPlayerActivity>unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final GeneratedComponentManager componentManager() {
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
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
