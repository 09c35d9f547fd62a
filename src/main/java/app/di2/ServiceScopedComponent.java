/*
 * Declares the service-level component contract, with @ServiceScoped bindings tied to one
 * component instance.
 */
package app.di2;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.internal.GeneratedComponent;

@ServiceScoped
public abstract class ServiceScopedComponent implements ServiceComponent, GeneratedComponent {
}
