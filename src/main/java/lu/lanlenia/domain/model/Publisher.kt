/*
 * Immutable publisher identity; logoUrl is nullable.
 */
package lu.lanlenia.domain.model

data class Publisher(
    val id: String,
    val name: String,
    val logoUrl: String?,
)
