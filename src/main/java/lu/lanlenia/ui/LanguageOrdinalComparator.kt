/*
 * Orders languages by enum declaration position, ascending, so earlier-declared languages come
 * first.
 */
package lu.lanlenia.ui

import kotlin.comparisons.compareValues
import lu.lanlenia.domain.model.Language

internal class LanguageOrdinalComparator : Comparator<Language> {
    override fun compare(a: Language, b: Language) = compareValues(a.ordinal, b.ordinal)
}
