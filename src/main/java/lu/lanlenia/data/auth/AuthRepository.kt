package lu.lanlenia.data.auth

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
