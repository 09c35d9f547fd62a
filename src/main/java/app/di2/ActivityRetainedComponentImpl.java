/*
 * Holds the component that outlives activity recreation and issues an ActivityComponentBuilderImpl
 * for each activity created under it. Its lifecycle object is made lazily and then kept, so every
 * call to getActivityRetainedLifecycle on one instance returns the same object.
 */
package app.di2;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;

public final class ActivityRetainedComponentImpl extends ActivityRetainedScopedComponent {
    public final ActivityRetainedComponentImpl activityRetainedComponent = this;
    public Provider<ActivityRetainedLifecycle> lifecycleProvider;
    public final AppComponent singletonComponent;

    public ActivityRetainedComponentImpl(AppComponent appComponent) {
        this.singletonComponent = appComponent;
        // DoubleCheck memoizes the provider: the first get() calls the factory, and later calls
        // return that same result under a thread-safe check.
        this.lifecycleProvider = DoubleCheck.provider(new ActivityRetainedLifecycleProvider<>());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        return new ActivityComponentBuilderImpl(this.singletonComponent, this.activityRetainedComponent);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return this.lifecycleProvider.get();
    }

    public static final class ActivityRetainedLifecycleProvider<T> implements Provider<T> {
        @Override // javax.inject.Provider
        public T get() {
            // Each direct call makes a new lifecycle. The cast is unchecked and relies on T being
            // ActivityRetainedLifecycle.
            return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
        }
    }
}
