/*
 * Collects the Activity that Hilt hands over, then creates an ActivityComponentImpl under the
 * given application and retained components. activity() must run before build(). Passing null to
 * activity() fails at once, and calling build() without an activity throws IllegalStateException
 * from Preconditions.
 */
package app.di2;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

import dagger.internal.Preconditions;

public final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {
    public Activity activity;
    public final ActivityRetainedComponentImpl activityRetainedComponent;
    public final AppComponent singletonComponent;

    public ActivityComponentBuilderImpl(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponentImpl) {
        this.singletonComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponentImpl;
    }

    @Override // dagger.hilt.android.internal.builders.ActivityComponentBuilder
    public ActivityComponentBuilder activity(Activity activity) {
        // Calling getClass() on a null argument throws NullPointerException, so a null activity is
        // rejected here rather than at build().
        activity.getClass();
        this.activity = activity;
        return this;
    }

    @Override // dagger.hilt.android.internal.builders.ActivityComponentBuilder
    public ActivityComponent build() {
        Preconditions.checkBuilderRequirement(this.activity, Activity.class);
        return new ActivityComponentImpl(this.singletonComponent, this.activityRetainedComponent);
    }
}
