/*
 * Holds the signed-in user's identity and access token; only pictureUrl may be null.
 */
package lu.lanlenia.data.auth

data class AuthSession(
    val userId: String,
    val email: String,
    val displayName: String,
    val pictureUrl: String?,
    val accessToken: String
)
