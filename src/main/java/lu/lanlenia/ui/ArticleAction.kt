/*
 * Article events: share, share limit reached, or sign-in required for a restricted feature.
 */
package lu.lanlenia.ui

import lu.lanlenia.domain.model.Article

sealed interface ArticleAction {
    data class Share(val article: Article) : ArticleAction
    data object ShareLimitReached : ArticleAction
    data class SignInRequired(val feature: RestrictedFeature) : ArticleAction
}
