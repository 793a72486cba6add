package lu.lanlenia.ui

import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.preferences.UserPreferences
import lu.lanlenia.domain.model.Language

internal class ArticleLanguagesCollector(private val collector: FlowCollector<Collection<Language>>) : FlowCollector<UserPreferences> {
    // Falls back to English when no article language is selected.
    override suspend fun emit(value: UserPreferences) = collector.emit(value.articleLanguages.ifEmpty { setOf(Language.EN) })
}
