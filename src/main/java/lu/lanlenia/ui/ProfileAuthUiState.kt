/*
 * Immutable profile sign-in state; the defaults mean no session, not signing in, and no error,
 * notice or registration email.
 */
package lu.lanlenia.ui

import lu.lanlenia.data.auth.AuthSession

data class ProfileAuthUiState(
    val session: AuthSession? = null,
    val signingIn: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
    val registrationCompletedEmail: String? = null,
)
