/*
 * Declares the member-injection call that the level 1 Hilt base activity makes on itself.
 */
package it.synonor.cyrotor.authentication;

public interface AuthenticationLevel1ActivityInjector {
    void inject(AuthenticationLevel1Activity authenticationLevel1Activity);
}
