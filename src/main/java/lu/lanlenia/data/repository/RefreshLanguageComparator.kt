/*
 * Sorts Language values ascending by ordinal, matching their declaration order.
 */
package lu.lanlenia.data.repository

import lu.lanlenia.domain.model.Language

class RefreshLanguageComparator : Comparator<Language> {
    override fun compare(a: Language, b: Language): Int {
        return compareValues(a.ordinal, b.ordinal)
    }
}
