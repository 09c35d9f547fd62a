/*
 * Concrete view-level component with no members beyond ViewScopedComponent's contract.
 */
package app.di2;

public final class ViewComponentImpl extends ViewScopedComponent {
}
