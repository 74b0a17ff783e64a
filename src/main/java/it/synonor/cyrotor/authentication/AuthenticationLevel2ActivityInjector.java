/*
 * Declares the member-injection call that the level 2 Hilt base activity makes on itself.
 */
package it.synonor.cyrotor.authentication;

public interface AuthenticationLevel2ActivityInjector {
    void inject(AuthenticationLevel2Activity authenticationLevel2Activity);
}
