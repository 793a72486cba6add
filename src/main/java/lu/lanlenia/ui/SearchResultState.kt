package lu.lanlenia.ui

import lu.lanlenia.domain.model.Article

/**
 * Results stay paired with their query string; the class is internal, so it is visible only in this
 * module.
 */
internal data class SearchResultState(
    val queryAndResults: Pair<String, List<Article>>,
    val initialLoading: Boolean,
    val loadingMore: Boolean,
    val hasMore: Boolean,
    val errorMessage: String?,
)
