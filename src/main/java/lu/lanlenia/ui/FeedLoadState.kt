/*
 * Feed loading phases, including refreshes, pagination and errors shown over existing content.
 */
package lu.lanlenia.ui

enum class FeedLoadState {
    InitialLoading,
    Content,
    FullRefreshing,
    PaginationLoading,
    RefreshCheck,
    ErrorWithExistingContent,
}
