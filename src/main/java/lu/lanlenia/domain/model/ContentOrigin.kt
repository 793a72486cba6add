/*
 * Names where displayed article text came from: the original, a machine translation, or a hand
 * correction.
 */
package lu.lanlenia.domain.model

enum class ContentOrigin { ORIGINAL, MACHINE_TRANSLATED, MANUALLY_CORRECTED }
