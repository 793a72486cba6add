/*
 * Checks each registration field and stores the results as separate flags, so a screen can flag
 * each field on its own; isValid is true only when all four pass.
 */
package lu.lanlenia.ui.auth

data class RegistrationFormValidation(
    val displayNameValid: Boolean,
    val emailValid: Boolean,
    val passwordValid: Boolean,
    val passwordsMatch: Boolean,
) {
    val isValid: Boolean
        get() =
            displayNameValid &&
                emailValid &&
                passwordValid &&
                passwordsMatch
}

fun validateRegistrationForm(
    displayName: String,
    email: String,
    password: String,
    confirmPassword: String,
): RegistrationFormValidation {
    val trimmedName = displayName.trim()
    val trimmedEmail = email.trim()
    // Uses the last '@', so "a@b" passes (atIndex 1 is above 0 and below lastIndex 2), while "@b"
    // and "a@" fail.
    val atIndex = trimmedEmail.lastIndexOf('@')

    return RegistrationFormValidation(
        displayNameValid = trimmedName.length in 2..120,
        emailValid =
            trimmedEmail.length <= 320 &&
                atIndex > 0 &&
                atIndex < trimmedEmail.lastIndex &&
                !trimmedEmail.any(Char::isWhitespace),
        passwordValid = password.length in 8..72,
        passwordsMatch = confirmPassword.isNotEmpty() && password == confirmPassword,
    )
}
