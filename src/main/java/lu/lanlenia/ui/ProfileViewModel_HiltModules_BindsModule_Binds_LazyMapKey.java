package lu.lanlenia.ui;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must stay equal to the fully qualified name of ProfileViewModel.
   */
  public static String lazyClassKeyName = "lu.lanlenia.ui.ProfileViewModel";

  /**
   * @see ProfileViewModel
   */
  static ProfileViewModel keepFieldType;
}
