/*
 * Requires a View before build(), then creates a ViewComponentImpl for views attached to an
 * activity. Passing null to view() throws NullPointerException, and building without a view throws
 * IllegalStateException. ActivityComponentImpl.viewComponentBuilder hands out a new builder on
 * each call.
 */
package app.di2;

import android.view.View;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;

import dagger.internal.Preconditions;

public final class ViewComponentBuilderImpl implements ViewComponentBuilder {
    public View view;

    public ViewComponentBuilderImpl(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityComponentImpl activityComponentImpl) {
    }

    @Override // dagger.hilt.android.internal.builders.ViewComponentBuilder
    public ViewComponentBuilder view(View view) {
        view.getClass();
        this.view = view;
        return this;
    }

    @Override // dagger.hilt.android.internal.builders.ViewComponentBuilder
    public ViewComponent build() {
        Preconditions.checkBuilderRequirement(this.view, View.class);
        return new ViewComponentImpl();
    }
}
