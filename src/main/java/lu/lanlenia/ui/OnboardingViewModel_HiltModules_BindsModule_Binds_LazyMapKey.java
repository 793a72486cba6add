/*
 * Holds the class name string used as OnboardingViewModel's lazy key for BindsModule.binds.
 */
package lu.lanlenia.ui;

public final class OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "lu.lanlenia.ui.OnboardingViewModel";

  /**
   * @see OnboardingViewModel
   */
  static OnboardingViewModel keepFieldType;
}
