/*
 * Orders Language values by ordinal, so earlier-declared constants sort first.
 */
package lu.lanlenia.data.repository

import lu.lanlenia.domain.model.Language

class LoadNextPageLanguageComparator : Comparator<Language> {
    override fun compare(a: Language, b: Language): Int {
        return compareValues(a.ordinal, b.ordinal)
    }
}
