/*
 * Records CommentsViewModel's fully qualified class name, in the comments package, as a public
 * static string key.
 */
package lu.lanlenia.ui.comments;

public final class CommentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "lu.lanlenia.ui.comments.CommentsViewModel";

  static CommentsViewModel keepFieldType;
}
