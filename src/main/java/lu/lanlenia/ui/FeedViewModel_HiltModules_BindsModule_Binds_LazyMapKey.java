/*
 * Holds the class name string used as FeedViewModel's lazy key for BindsModule.binds.
 */
package lu.lanlenia.ui;

public final class FeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "lu.lanlenia.ui.FeedViewModel";

  /**
   * @see FeedViewModel
   */
  static FeedViewModel keepFieldType;
}
