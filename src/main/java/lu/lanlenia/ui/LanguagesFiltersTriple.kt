/*
 * Flattens a language set and a pair of topic and publisher-id sets into one triple for
 * filter-change collection.
 */
package lu.lanlenia.ui

import lu.lanlenia.domain.model.Language

internal class LanguagesFiltersTriple : suspend (Set<Language>, Pair<Set<String>, Set<String>>) -> Triple<Set<Language>, Set<String>, Set<String>> {
    override suspend fun invoke(languages: Set<Language>, filters: Pair<Set<String>, Set<String>>) =
        Triple(languages, filters.first, filters.second)
}
