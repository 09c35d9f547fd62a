/*
 * Contract for the component of views inside fragments; it shares the @ViewScoped scope with plain
 * view components.
 */
package app.di2;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;

@ViewScoped
public abstract class ViewWithFragmentScopedComponent implements ViewWithFragmentComponent, GeneratedComponent {
}
