package it.synonor.cyrotor.home;

/**
 * Injects the dependencies of {@link HomeFragment}.
 */
public interface HomeFragmentInjector {
  /**
   * Called by the generated component to set HomeFragment's injected members.
   */
  void injectHomeFragment(HomeFragment fragment);
}
