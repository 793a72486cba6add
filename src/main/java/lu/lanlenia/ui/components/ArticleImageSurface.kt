/*
 * Names the two screens an article image can appear on.
 */
package lu.lanlenia.ui.components

enum class ArticleImageSurface {
    HOME,
    DETAILS
}
