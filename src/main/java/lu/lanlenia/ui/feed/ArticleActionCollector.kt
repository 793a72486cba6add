/*
 * Turns article actions from a flow into UI effects. Shares go straight to the share helper, while
 * sign-in and share-limit events are written into compose state owned by the caller. The caller
 * then renders that state.
 */
package lu.lanlenia.ui.feed

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

import lu.lanlenia.ui.ArticleAction
import lu.lanlenia.ui.RestrictedFeature
import lu.lanlenia.ui.components.shareArticle

internal class ArticleActionCollector(
    private val context: Context,
    private val restrictedFeature: MutableState<RestrictedFeature?>,
    private val shareLimitReached: MutableState<Boolean>,
) : FlowCollector<ArticleAction> {
    override suspend fun emit(action: ArticleAction) {
        when (action) {
            is ArticleAction.Share -> shareArticle(context, action.article)
            is ArticleAction.SignInRequired -> restrictedFeature.value = action.feature
            // Only ever sets the flag to true, since this collector never resets it.
            ArticleAction.ShareLimitReached -> shareLimitReached.value = true
        }
    }
}
