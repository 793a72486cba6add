/*
 * Function object that keys an article by its id field.
 */
package lu.lanlenia.ui.feed

import lu.lanlenia.domain.model.Article

internal object ArticleIdSelector : (Article) -> String {
    override fun invoke(article: Article): String = article.id
}
