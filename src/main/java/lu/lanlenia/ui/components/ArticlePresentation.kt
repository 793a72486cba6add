/*
 * Pure helpers that tidy article topics, author names and image URLs before they are shown.
 */
package lu.lanlenia.ui.components

import lu.lanlenia.domain.model.Article

/**
 * Splits comma-joined entries, drops blanks and keeps the first spelling of case-insensitive
 * duplicates, e.g. ["Tech, AI", "tech"] gives [Tech, AI].
 */
fun normalizeTopics(rawTopics: Iterable<String>): List<String> = rawTopics
    .flatMap { topic -> topic.split(",") }
    .map { topic -> topic.trim().trimStart(*charArrayOf()).trim() }
    .filter { topic -> topic.isNotBlank() }
    .distinctBy { topic -> topic.lowercase() }

fun topicLabel(topic: String): String = "#${topic.trim().trimStart(*charArrayOf()).trim()}"

fun normalizedAuthor(author: String?): String? = author?.trim()?.takeIf { it.isNotBlank() }

/**
 * Gives at most one URL: the trimmed image URL, or an empty list when it is null or blank.
 */
fun articleImageCandidates(article: Article): List<String> =
    listOfNotNull(article.imageUrl?.trim()?.takeIf { it.isNotBlank() })
        .distinct()
