/*
 * Holds the class name string used as DetailViewModel's lazy key for KeyModule.provide.
 */
package lu.lanlenia.ui;

public final class DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "lu.lanlenia.ui.DetailViewModel";

  /**
   * @see DetailViewModel
   */
  static DetailViewModel keepFieldType;
}
