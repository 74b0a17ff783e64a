/*
 * Type that inject() casts the component to when injecting NotificationActivity.
 */
package it.synonor.cyrotor.authentication.notification;

public interface NotificationActivityInjector {
    void injectActivity(NotificationActivity activity);
}
