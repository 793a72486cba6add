@file:JvmName("GuestAccessRepositoryKt")

package lu.lanlenia.data.access

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * One DataStore per process; the name becomes the preferences file on disk.
 */
internal val Context.guestAccessDataStore by preferencesDataStore(name = "guest_daily_access")
