/*
 * Reads the update JSON on a background thread, looks up the entry under APP_ID, and compares its
 * versionCode with the caller's. The result goes back on the main looper: an UpdateInfo, or null
 * when there is nothing newer or the check fails. openDownloadLink then passes that entry's apkUrl
 * to a view intent.
 */
package rs.sonic.tester.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.net.URL
import org.json.JSONObject

private const val APP_ID = "rs.sonic.tester"
private const val UPDATES_URL = "https://updates.example/download/updates.json"

object UpdateChecker {

    // Only reports that a newer version exists and opens its link from updates.json;
    // downloading and installing the APK is left to the user.

    fun checkForUpdate(currentVersionCode: Int, onResult: (UpdateInfo?) -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val info: UpdateInfo? = try {
                // The system property sonic.updates.url, when set, replaces UPDATES_URL, and the
                // whole response is read as one string.
                val text = URL(System.getProperty("sonic.updates.url", UPDATES_URL)).readText()
                val obj = JSONObject(text)
                // With no entry for APP_ID the result is null, the same as having no update.
                if (!obj.has(APP_ID)) null else {
                    val entry = obj.getJSONObject(APP_ID)
                    val remoteCode = entry.getInt("versionCode")
                    // Only a strictly greater code counts: with current 12, remote 12 gives null
                    // and remote 13 gives an UpdateInfo.
                    if (remoteCode > currentVersionCode) {
                        UpdateInfo(
                            versionCode = remoteCode,
                            versionName = entry.optString("versionName", ""),
                            apkUrl = entry.getString("apkUrl"),
                            changelog = entry.optString("changelog", ""),
                        )
                    } else null
                }
            } catch (e: Exception) { null }
            // Network, JSON and missing-key errors all reach this point as null, and posting to
            // the main looper lets the callback write UI state.
            handler.post { onResult(info) }
        }.start()
    }

    fun openDownloadLink(context: Context, update: UpdateInfo) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(update.apkUrl))
        // NEW_TASK lets the intent start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
