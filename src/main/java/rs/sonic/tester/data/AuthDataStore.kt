/*
 * Gives every Context one shared Preferences DataStore named auth, created lazily by the delegate.
 */
package rs.sonic.tester.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth")
