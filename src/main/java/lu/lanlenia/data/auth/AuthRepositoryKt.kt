@file:JvmName("AuthRepositoryKt")

package lu.lanlenia.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate shares one DataStore per file name; a second instance on it fails.
 */
internal val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "verified_auth_session")
