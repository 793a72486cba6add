/*
 * Supplies RoomArticleRepository objects to Dagger. On each get() it pulls an ArticleDao, a
 * LiveArticleClient and a Context from three stored providers and passes them to newInstance,
 * which calls the constructor. The create overloads differ only in provider type: javax.inject
 * providers are adapted through Providers.asDaggerProvider before they are stored, and Dagger
 * providers are stored as given.
 */
package lu.lanlenia.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.local.ArticleDao;
import lu.lanlenia.data.remote.LiveArticleClient;

public final class RoomArticleRepository_Factory implements Factory<RoomArticleRepository> {
  private final Provider<ArticleDao> daoProvider;

  private final Provider<LiveArticleClient> liveArticleClientProvider;

  private final Provider<Context> contextProvider;

  public RoomArticleRepository_Factory(Provider<ArticleDao> daoProvider,
      Provider<LiveArticleClient> liveArticleClientProvider, Provider<Context> contextProvider) {
    this.daoProvider = daoProvider;
    this.liveArticleClientProvider = liveArticleClientProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RoomArticleRepository get() {
    // Each call builds a new repository. The providers are asked in constructor parameter order:
    // DAO, then client, then context.
    return newInstance(daoProvider.get(), liveArticleClientProvider.get(), contextProvider.get());
  }

  public static RoomArticleRepository_Factory create(javax.inject.Provider<ArticleDao> daoProvider,
      javax.inject.Provider<LiveArticleClient> liveArticleClientProvider,
      javax.inject.Provider<Context> contextProvider) {
    return new RoomArticleRepository_Factory(Providers.asDaggerProvider(daoProvider), Providers.asDaggerProvider(liveArticleClientProvider), Providers.asDaggerProvider(contextProvider));
  }

  public static RoomArticleRepository_Factory create(Provider<ArticleDao> daoProvider,
      Provider<LiveArticleClient> liveArticleClientProvider, Provider<Context> contextProvider) {
    return new RoomArticleRepository_Factory(daoProvider, liveArticleClientProvider, contextProvider);
  }

  /**
   * Lets a caller that already holds the three dependencies build the repository without going
   * through any provider.
   */
  public static RoomArticleRepository newInstance(ArticleDao dao,
      LiveArticleClient liveArticleClient, Context context) {
    return new RoomArticleRepository(dao, liveArticleClient, context);
  }
}
