/*
 * Declares email sign-in, Google sign-in, registration and sign-out, with session emitting the
 * current AuthSession or null; a Context extension supplies the preferences store.
 */
package lu.lanlenia.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import org.json.JSONException

interface AuthRepository {
    val session: Flow<AuthSession?>

    @Throws(JSONException::class)
    suspend fun signInWithEmail(email: String, password: String): AuthSession

    @Throws(JSONException::class)
    suspend fun signInWithGoogle(idToken: String): AuthSession

    suspend fun register(displayName: String, email: String, password: String): RegistrationResult

    suspend fun signOut()
}

/**
 * The preferencesDataStore delegate gives one shared DataStore for this file name per process; a
 * second active instance on the same file fails.
 */
internal val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "verified_auth_session")
