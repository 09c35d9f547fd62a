/*
 * Creates an ActivityRetainedComponentImpl tied to the application component. It needs no other
 * input, so build() can be called at any time, and each call yields a new retained component.
 */
package app.di2;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;

public final class ActivityRetainedComponentBuilderImpl implements ActivityRetainedComponentBuilder {
    public final AppComponent singletonComponent;

    public ActivityRetainedComponentBuilderImpl(AppComponent appComponent) {
        this.singletonComponent = appComponent;
    }

    @Override // dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
    public ActivityRetainedComponent build() {
        return new ActivityRetainedComponentImpl(this.singletonComponent);
    }
}
