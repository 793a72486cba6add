/*
 * Draws the sign-in and registration form for a dialog and sends what the user enters to the
 * profile view model. Every field value and the register flag live in MutableState objects passed
 * in by the caller, so input survives recomposition and the caller can reset it. Each
 * recomposition reads authState to lock the controls, show messages and show the progress overlay.
 * Email submits go to viewModel.register or viewModel.signInWithEmail, and Google sign-in runs
 * googleSignIn in the given scope.
 */
package lu.lanlenia.ui.auth

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.credentials.CredentialManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lu.lanlenia.R
import lu.lanlenia.ui.ProfileAuthUiState
import lu.lanlenia.ui.ProfileViewModel

/**
 * Holds no state of its own; it only reads and writes the holders it is given, so two instances
 * built on the same holders would show the same form.
 */
internal class AuthenticationDialogContent(
    private val scope: CoroutineScope,
    private val credentialManager: CredentialManager,
    private val context: Context,
    private val viewModel: ProfileViewModel,
    private val registrationValidation: RegistrationFormValidation,
    private val onDismiss: () -> Unit,
    private val authState: State<ProfileAuthUiState>,
    private val registerMode: MutableState<Boolean>,
    private val displayName: MutableState<String>,
    private val registrationSubmitAttempted: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val confirmPassword: MutableState<String>,
) {

    /**
     * The ColumnScope receiver means this can only be called from inside a Column, which is where
     * the dialog puts it.
     */
    @Composable
    fun ColumnScope.Content() {
        // The outer Box lets the progress overlay drawn after the Column sit on top of it, at the
        // same size.
        Box {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(R.string.sign_in_or_register),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )

            // The button also turns off while authState reports signingIn, which stops a second
            // request from starting while one is already running.
            GoogleSignInButton(
                enabled = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com".isNotBlank() &&
                    !authState.value.signingIn,
                onClick = remember(scope, credentialManager, context, viewModel) {
                    {
                        // Signing in suspends, so it is launched in the scope given to the class
                        // and not run on the click callback.
                        scope.launch {
                            googleSignIn(credentialManager, context, viewModel)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )

            HorizontalDivider()

            Text(
                text = stringResource(
                    if (registerMode.value) R.string.create_account else R.string.sign_in_with_email,
                ),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )

            // The display name field exists only in register mode, so its text stays in
            // displayName and is not cleared when the user switches back to sign-in.
            if (registerMode.value) {
                // The error appears only after a register submit, so an empty name does not show
                // red while the user is still typing.
                val displayNameError = registrationSubmitAttempted.value && !registrationValidation.displayNameValid
                OutlinedTextField(
                    value = displayName.value,
                    onValueChange = { displayName.value = it.take(120) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !authState.value.signingIn,
                    label = { Text(stringResource(R.string.display_name)) },
                    supportingText = if (displayNameError) {
                        { Text(stringResource(R.string.display_name_requirements)) }
                    } else {
                        null
                    },
                    isError = displayNameError,
                    singleLine = true,
                )
            }

            // Email errors show only in register mode; in sign-in mode the address is checked only
            // by the submit gate below.
            val emailError = registerMode.value &&
                registrationSubmitAttempted.value &&
                !registrationValidation.emailValid
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it.take(320) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !authState.value.signingIn,
                label = { Text(stringResource(R.string.email)) },
                supportingText = if (emailError) {
                    { Text(stringResource(R.string.invalid_email)) }
                } else {
                    null
                },
                isError = emailError,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
            )

            // The password field keeps at most 72 characters. It always shows the requirements
            // text in register mode, and in sign-in mode it never marks an error.
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it.take(72) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !authState.value.signingIn,
                label = { Text(stringResource(R.string.password)) },
                supportingText = if (registerMode.value) {
                    { Text(stringResource(R.string.password_requirements)) }
                } else {
                    null
                },
                isError = registerMode.value &&
                    registrationSubmitAttempted.value &&
                    !registrationValidation.passwordValid,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
            )

            if (registerMode.value) {
                // && binds tighter than ||, so the error shows right away when confirm is
                // non-empty and differs from the password (for example "abc" against "abcd"). It
                // also shows after a submit whenever the validator reports a mismatch. An empty
                // confirm field shows no error before the first submit.
                val confirmPasswordError =
                    confirmPassword.value.isNotEmpty() && confirmPassword.value != password.value ||
                        registrationSubmitAttempted.value && !registrationValidation.passwordsMatch
                OutlinedTextField(
                    value = confirmPassword.value,
                    onValueChange = { confirmPassword.value = it.take(72) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !authState.value.signingIn,
                    label = { Text(stringResource(R.string.confirm_password)) },
                    supportingText = if (confirmPasswordError) {
                        { Text(stringResource(R.string.passwords_do_not_match)) }
                    } else {
                        null
                    },
                    isError = confirmPasswordError,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
            }

            // Registration input is validated on submit; email sign-in needs a plausible address and password.
            val submitEnabled = !authState.value.signingIn && (
                registerMode.value ||
                    (email.value.trim().contains("@") && password.value.length >= 8)
                )

            // The lambda reads the state holders when it is clicked, not when it is remembered, so
            // it always sends the current field values even though it is rebuilt only when the
            // validator or view model changes.
            val onSubmit = remember(registrationValidation, viewModel) {
                {
                    if (registerMode.value) {
                        // Setting this flag before checking validity makes all the registration
                        // error states appear, even when the submit is rejected.
                        registrationSubmitAttempted.value = true
                        if (registrationValidation.isValid) {
                            viewModel.register(displayName.value, email.value, password.value)
                        }
                    } else {
                        // Sign-in runs no further checks here; the submitEnabled gate has already
                        // required an @ and at least 8 characters.
                        viewModel.signInWithEmail(email.value, password.value)
                    }
                }
            }

            Button(
                onClick = onSubmit,
                modifier = Modifier.fillMaxWidth(),
                enabled = submitEnabled,
            ) {
                Text(
                    text = stringResource(if (registerMode.value) R.string.register else R.string.sign_in),
                    fontSize = 16.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Switching modes also clears registrationSubmitAttempted, so error marks from an
            // earlier register attempt do not come back the next time register mode opens.
            TextButton(
                onClick = {
                    registerMode.value = !registerMode.value
                    registrationSubmitAttempted.value = false
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = stringResource(
                        if (registerMode.value) R.string.already_have_account else R.string.create_account_prompt,
                    ),
                )
            }

            // The notice, the registration success line and the error are each shown whenever
            // their value is non-null, so more than one of them can appear at once.
            authState.value.notice?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.primary,
                )
            }

            // The success text inserts the registered address into the string resource as its only
            // format argument.
            authState.value.registrationCompletedEmail?.let { registeredEmail ->
                Text(
                    text = stringResource(R.string.registration_success_email, registeredEmail),
                    color = MaterialTheme.colorScheme.primary,
                )
            }

            authState.value.error?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                )
            }

            // Cancel is turned off during sign-in, so the dialog cannot be closed from here while
            // a request is running.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                enabled = !authState.value.signingIn,
            ) {
                Text(stringResource(R.string.cancel))
            }
        }
            // Dims the form while a sign-in is in progress.
            if (authState.value.signingIn) {
                // The translucent black layer covers the whole Box, and therefore the whole form,
                // with a spinner in its center. Its size follows the Column because the Box has no
                // size of its own.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.38f)),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}
