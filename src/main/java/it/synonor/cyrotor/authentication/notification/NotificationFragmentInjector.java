/*
 * Contract the fragment's component is cast to when inject() runs.
 */
package it.synonor.cyrotor.authentication.notification;

public interface NotificationFragmentInjector {
    void injectFragment(NotificationFragment fragment);
}
