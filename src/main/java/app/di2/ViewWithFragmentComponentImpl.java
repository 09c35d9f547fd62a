package app.di2;

/**
 * View-with-fragment component with no members.
 */
public final class ViewWithFragmentComponentImpl extends ViewWithFragmentScopedComponent {
}
