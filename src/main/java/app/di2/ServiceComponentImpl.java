/*
 * Concrete service-level component; it adds nothing to ServiceScopedComponent's interfaces.
 */
package app.di2;

public final class ServiceComponentImpl extends ServiceScopedComponent {
}
