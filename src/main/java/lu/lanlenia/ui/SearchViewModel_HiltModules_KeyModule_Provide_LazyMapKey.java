/*
 * Records SearchViewModel's fully qualified class name as a public static string key.
 */
package lu.lanlenia.ui;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "lu.lanlenia.ui.SearchViewModel";

  static SearchViewModel keepFieldType;
}
