/*
 * Records SavedViewModel's fully qualified class name as a public static string key.
 */
package lu.lanlenia.ui;

public final class SavedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "lu.lanlenia.ui.SavedViewModel";

  static SavedViewModel keepFieldType;
}
