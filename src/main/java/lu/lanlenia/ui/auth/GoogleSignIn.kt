/*
 * Runs Google sign-in through the Credential Manager and reports the outcome to ProfileViewModel.
 * Each attempt calls exactly one of completeGoogleSignIn, with an ID token, or reportSignInError,
 * with a message.
 */
package lu.lanlenia.ui.auth

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import lu.lanlenia.BuildConfig
import lu.lanlenia.R
import lu.lanlenia.ui.ProfileViewModel

/**
 * Asks the Credential Manager for a Google ID token for the app's web client and hands it to the
 * view model. While the client id is still the build's placeholder, or when no credential comes
 * back, the failure is shown in the dialog instead.
 */
internal suspend fun googleSignIn(
    credentialManager: CredentialManager,
    context: Context,
    viewModel: ProfileViewModel,
) {
    // A client id starting with YOUR_ ends the attempt before any credential request is made.
    if (BuildConfig.GOOGLE_WEB_CLIENT_ID.startsWith("YOUR_")) {
        viewModel.reportSignInError(context.getString(R.string.google_setup_required))
        return
    }
    // Turning off filtering by authorized accounts lets any signed-in Google account be offered,
    // not only accounts already used with the app.
    val request = GetCredentialRequest.Builder()
        .addCredentialOption(
            GetGoogleIdOption.Builder()
                .setServerClientId(BuildConfig.GOOGLE_WEB_CLIENT_ID)
                .setFilterByAuthorizedAccounts(false)
                .build(),
        )
        .build()
    // runCatching turns any exception from getCredential into a failure, mapCatching does the same
    // for data that createFrom can't parse, and a failure with no message falls back to the setup
    // string.
    runCatching { credentialManager.getCredential(context, request) }
        .mapCatching { GoogleIdTokenCredential.createFrom(it.credential.data).idToken }
        .onSuccess(viewModel::completeGoogleSignIn)
        .onFailure { viewModel.reportSignInError(it.message ?: context.getString(R.string.google_setup_required)) }
}
