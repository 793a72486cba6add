/*
 * Immutable comment record; a null parentCommentId means the comment has no parent.
 */
package lu.lanlenia.domain.model

import java.time.Instant

data class AppComment(
    val id: String,
    val parentCommentId: String?,
    val text: String,
    val likeCount: Long,
    val createdAt: Instant,
    val authorId: String,
    val authorName: String,
)
