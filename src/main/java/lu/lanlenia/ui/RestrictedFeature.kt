/*
 * Enumerates three feature values: liking, saving and commenting.
 */
package lu.lanlenia.ui

enum class RestrictedFeature {
    LIKE,
    SAVE,
    COMMENT,
}
