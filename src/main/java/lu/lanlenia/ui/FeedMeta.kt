package lu.lanlenia.ui

/**
 * Internal, so only code in this module can build or read it.
 */
internal data class FeedMeta(
    val loadState: FeedLoadState,
    val newArticleCount: Int,
    val resumeArticleId: String?,
    val selectedLanguageCount: Int,
    val imagePanEnabled: Boolean,
)
