/*
 * Holds the class name string used as RootViewModel's lazy key for BindsModule.binds.
 */
package lu.lanlenia.ui;

public final class RootViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "lu.lanlenia.ui.RootViewModel";

  /**
   * @see RootViewModel
   */
  static RootViewModel keepFieldType;
}
