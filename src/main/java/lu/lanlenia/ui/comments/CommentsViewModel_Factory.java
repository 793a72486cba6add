/*
 * Builds CommentsViewModel instances for Dagger from two providers: a live article client and the
 * article repository. The get method asks each provider for a value and passes both values to the
 * constructor. The create overloads accept either provider type, and newInstance constructs the
 * view model directly.
 */
package lu.lanlenia.ui.comments;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.remote.LiveArticleClient;
import lu.lanlenia.domain.repository.ArticleRepository;

public final class CommentsViewModel_Factory implements Factory<CommentsViewModel> {
  private final Provider<LiveArticleClient> clientProvider;

  private final Provider<ArticleRepository> articleRepositoryProvider;

  public CommentsViewModel_Factory(Provider<LiveArticleClient> clientProvider,
      Provider<ArticleRepository> articleRepositoryProvider) {
    this.clientProvider = clientProvider;
    this.articleRepositoryProvider = articleRepositoryProvider;
  }

  @Override
  public CommentsViewModel get() {
    // The client is resolved before the repository, matching the constructor's parameter order.
    return newInstance(clientProvider.get(), articleRepositoryProvider.get());
  }

  public static CommentsViewModel_Factory create(
      javax.inject.Provider<LiveArticleClient> clientProvider,
      javax.inject.Provider<ArticleRepository> articleRepositoryProvider) {
    // Each javax.inject provider is wrapped by Providers.asDaggerProvider, so this overload builds
    // the same factory as the other one.
    return new CommentsViewModel_Factory(Providers.asDaggerProvider(clientProvider), Providers.asDaggerProvider(articleRepositoryProvider));
  }

  public static CommentsViewModel_Factory create(Provider<LiveArticleClient> clientProvider,
      Provider<ArticleRepository> articleRepositoryProvider) {
    return new CommentsViewModel_Factory(clientProvider, articleRepositoryProvider);
  }

  public static CommentsViewModel newInstance(LiveArticleClient client,
      ArticleRepository articleRepository) {
    return new CommentsViewModel(client, articleRepository);
  }
}
