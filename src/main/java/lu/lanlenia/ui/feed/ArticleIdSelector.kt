package lu.lanlenia.ui.feed

import lu.lanlenia.domain.model.Article

private object ArticleIdSelector : (Article) -> String {
    override fun invoke(article: Article): String = article.id
}
