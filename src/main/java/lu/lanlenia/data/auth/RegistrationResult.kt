package lu.lanlenia.data.auth

/**
 * What the backend answers to a registration: only its message, shown to the user.
 */
data class RegistrationResult(val message: String)
