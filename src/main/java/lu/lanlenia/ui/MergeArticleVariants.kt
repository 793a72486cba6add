package lu.lanlenia.ui

import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

// Keeps one variant per article id among the selected languages, emergencies first, then newest first.
internal fun mergeArticleVariants(articles: List<Article>, selectedLanguages: Set<Language>): List<Article> {
    // Filtering runs before grouping, so first() picks the earliest variant in a selected
    // language. For example, A(de), A(fr) with only fr selected keeps A(fr). An empty selection
    // yields an empty list.
    return articles.filter { article ->
        article.displayedLanguage in selectedLanguages
    }.groupBy { article -> article.id }
        .map { (_, variants) -> variants.first() }
        .sortedWith(
            compareByDescending<Article> { article -> article.isEmergency }
                .thenByDescending { article -> article.publishedAt }
        )
}
