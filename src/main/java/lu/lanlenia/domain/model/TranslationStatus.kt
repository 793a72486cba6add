/*
 * Lists the lifecycle states that an article's translation can be in.
 */
package lu.lanlenia.domain.model

enum class TranslationStatus { PENDING, PROCESSING, COMPLETED, FAILED, OUTDATED }
