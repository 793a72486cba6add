@file:JvmName("PreferencesRepositoryKt")

package lu.lanlenia.data.preferences

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * One DataStore per process for the user's preferences; the name becomes the file on disk.
 */
internal val Context.dataStore by preferencesDataStore(name = "user_preferences")

/**
 * A stored topic is trimmed and loses a leading '#', as the backend's topic list is read, so
 * "  #culture " is stored as "culture".
 */
internal fun normalizedTopic(topic: String): String = topic.trim().trimStart('#').trim()
