/*
 * Requires a Service before build(), then creates a ServiceComponentImpl. A null service fails
 * with NullPointerException in service(), and build() without a service throws
 * IllegalStateException.
 */
package app.di2;

import android.app.Service;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

import dagger.internal.Preconditions;

public final class ServiceComponentBuilderImpl implements ServiceComponentBuilder {
    public Service service;

    public ServiceComponentBuilderImpl(AppComponent appComponent) {
    }

    @Override // dagger.hilt.android.internal.builders.ServiceComponentBuilder
    public ServiceComponentBuilder service(Service service) {
        service.getClass();
        this.service = service;
        return this;
    }

    @Override // dagger.hilt.android.internal.builders.ServiceComponentBuilder
    public ServiceComponent build() {
        // The new component takes no arguments, so each build() returns an independent component
        // with no members of its own.
        Preconditions.checkBuilderRequirement(this.service, Service.class);
        return new ServiceComponentImpl();
    }
}
