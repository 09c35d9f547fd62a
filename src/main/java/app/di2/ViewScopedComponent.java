/*
 * Declares the view-level component contract, with @ViewScoped bindings held for each component.
 */
package app.di2;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;

@ViewScoped
public abstract class ViewScopedComponent implements ViewComponent, GeneratedComponent {
}
