/*
 * Holds the app's dependency-injection component and injects it at startup. componentManager
 * returns the hiltComponentManager field, whose supplier builds an AppComponent from a context
 * module bound to this application plus an AppModule. generatedComponent asks that manager for the
 * component, and onCreate uses it before calling super.onCreate.
 */
package app.di2;

import android.app.Application;

import com.tv.qsmart.App;
import com.tv.qsmart.App_GeneratedInjector;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import app.module.AppModule;

public abstract class BaseApplication extends Application implements GeneratedComponentManagerHolder {
    /**
     * Set before inject runs, so a later onCreate call skips injection.
     */
    public boolean injected = false;

    @Override
    public void onCreate() {
        // Inject the application only once, before the platform callback runs.
        if (!injected) {
            injected = true;
            // This cast throws ClassCastException unless the component built by
            // hiltComponentManager implements App_GeneratedInjector.
            App_GeneratedInjector hiltEntryPoint =
                    (App_GeneratedInjector) generatedComponent();
            App app = UnsafeCasts.unsafeCast(this);

            hiltEntryPoint.inject();

        }
        super.onCreate();
    }



    /**
     * Instance field, so it is set during construction and is in place before onCreate reads it
     * through componentManager.
     */
    public final ApplicationComponentManager hiltComponentManager =
            new ApplicationComponentManager(new ComponentSupplier() {
                @Override
                public final Object get() {
                    // BaseApplication.this is the enclosing application, not the anonymous
                    // supplier, so the context module is bound to this Application instance.
                    return new AppComponent(new ApplicationContextModule(BaseApplication.this),new AppModule());
                }

            });


    @Override
    public final GeneratedComponentManager componentManager() {
        return hiltComponentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
