/*
 * Wraps the repository's setActiveLanguages as a suspend function value that takes a set of
 * languages.
 */
package lu.lanlenia.ui

import lu.lanlenia.domain.model.Language
import lu.lanlenia.domain.repository.ArticleRepository

internal class ArticleLanguagesSetter(private val repository: ArticleRepository) : suspend (Set<Language>) -> Unit {
    override suspend fun invoke(languages: Set<Language>) {
        repository.setActiveLanguages(languages)
    }
}
