/*
 * Exposes the ArticleDao that DatabaseModule supplies to Dagger. get() obtains the
 * LanleNiaDatabase from its provider and delegates to provideArticleDao, which asks the module's
 * INSTANCE for the DAO and checks the result.
 */
package lu.lanlenia.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.local.ArticleDao;
import lu.lanlenia.data.local.LanleNiaDatabase;

public final class DatabaseModule_ProvideArticleDaoFactory implements Factory<ArticleDao> {
  private final Provider<LanleNiaDatabase> databaseProvider;

  public DatabaseModule_ProvideArticleDaoFactory(Provider<LanleNiaDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ArticleDao get() {
    return provideArticleDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideArticleDaoFactory create(
      javax.inject.Provider<LanleNiaDatabase> databaseProvider) {
    return new DatabaseModule_ProvideArticleDaoFactory(Providers.asDaggerProvider(databaseProvider));
  }

  public static DatabaseModule_ProvideArticleDaoFactory create(
      Provider<LanleNiaDatabase> databaseProvider) {
    return new DatabaseModule_ProvideArticleDaoFactory(databaseProvider);
  }

  public static ArticleDao provideArticleDao(LanleNiaDatabase database) {
    // checkNotNullFromProvides throws if the module returns null, so a null DAO fails at this
    // point rather than being passed on to whatever asked for it.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideArticleDao(database));
  }
}
