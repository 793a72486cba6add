/*
 * Shows a modal dialog for signing in or registering, keeping the form fields in remembered
 * Compose state and reading auth progress from the view model's authState flow. The MutableState
 * holders themselves, not their delegated values, are handed to AuthenticationDialogContent, so
 * the content reads and writes the same fields this function observes. Two effects react to view
 * model outcomes: a new session closes the dialog, and a finished registration returns the form to
 * sign-in mode with that email filled in.
 */
package lu.lanlenia.ui.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.credentials.CredentialManager
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import lu.lanlenia.ui.ProfileViewModel

@Composable
fun AuthenticationDialog(
    onDismiss: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // The holder is kept alongside the delegated value so it can be passed down as a State object.
    val authStateHolder = viewModel.authState.collectAsStateWithLifecycle()
    val authState by authStateHolder
    val context = LocalContext.current
    // Keyed on context, so a CredentialManager is only recreated when the context changes.
    val credentialManager = remember(context) { CredentialManager.create(context) }
    val scope = rememberCoroutineScope()
    val registerModeHolder = remember { mutableStateOf(false) }
    var registerMode by registerModeHolder
    val displayNameHolder = remember { mutableStateOf("") }
    var displayName by displayNameHolder
    val emailHolder = remember { mutableStateOf("") }
    var email by emailHolder
    val passwordHolder = remember { mutableStateOf("") }
    var password by passwordHolder
    val confirmPasswordHolder = remember { mutableStateOf("") }
    var confirmPassword by confirmPasswordHolder
    val registrationSubmitAttemptedHolder = remember { mutableStateOf(false) }
    var registrationSubmitAttempted by registrationSubmitAttemptedHolder
    // Recomputed on every recomposition from the current field values, so the validation result
    // always matches what is typed.
    val registrationValidation = validateRegistrationForm(
        displayName = displayName,
        email = email,
        password = password,
        confirmPassword = confirmPassword,
    )
    // Reruns whenever the session changes; a null session does nothing, and a non-null one closes
    // the dialog.
    LaunchedEffect(authState.session) {
        if (authState.session != null) {
            onDismiss()
        }
    }
    // A null email is ignored; otherwise both password fields and the attempted flag are reset.
    LaunchedEffect(authState.registrationCompletedEmail) {
        authState.registrationCompletedEmail?.let { completedEmail ->
            registerMode = false
            email = completedEmail
            password = ""
            confirmPassword = ""
            registrationSubmitAttempted = false
        }
    }

    // The dialog cannot be dismissed while a sign-in is in progress.
    Dialog(onDismissRequest = { if (!authState.signingIn) onDismiss() }) {
        Card(
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            // Content is called as a member of the newly built object, which holds all the state
            // passed here.
            AuthenticationDialogContent(
                scope = scope,
                credentialManager = credentialManager,
                context = context,
                viewModel = viewModel,
                registrationValidation = registrationValidation,
                onDismiss = onDismiss,
                authState = authStateHolder,
                registerMode = registerModeHolder,
                displayName = displayNameHolder,
                registrationSubmitAttempted = registrationSubmitAttemptedHolder,
                email = emailHolder,
                password = passwordHolder,
                confirmPassword = confirmPasswordHolder,
            ).run { Content() }
        }
    }
}
