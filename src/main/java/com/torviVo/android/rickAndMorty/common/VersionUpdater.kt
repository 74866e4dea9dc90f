/*
 * Checks a version name published as JSON at a URL against this build's own and, when the
 * published one is newer, shows a dialog whose Update button opens the store page. Fetching and
 * comparing run on a new thread; only the dialog is posted to the main looper.
 */
package com.torviVo.android.rickAndMorty.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import com.torviVo.android.rickAndMorty.local_db.Constants
import java.net.URL

object VersionUpdater {

    /**
     * Empty when there is no version name, which isNewer reads as 0.
     */
    fun getBuildVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * Reads {"version": "x.y"} from jsonUrl off the main thread and, when it names a newer version
     * than this build, offers the store page.
     */
    fun validateVersion(context: Context?, jsonUrl: String) {
        if (context == null) return
        Thread {
            val latest = try {
                JsonParser.parseString(URL(jsonUrl).readText()).asJsonObject.get("version").asString
            } catch (e: Exception) {
                // A failed fetch, bad JSON or a missing version key ends the check without a
                // dialog.
                return@Thread
            }
            if (isNewer(latest, getBuildVersion(context))) {
                Handler(Looper.getMainLooper()).post { offerUpdate(context, latest) }
            }
        }.start()
    }

    private fun isNewer(latest: String, current: String): Boolean {
        // Parts are compared in order as numbers, the shorter list padded with zeros and
        // non-numbers read as 0: "1.2.3" against "1.0" differs by 2 in the second part, so it is
        // newer; "1.0" against "1.0.0" is equal, so false.
        val a = latest.split(".").map { it.toIntOrNull() ?: 0 }
        val b = current.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }

    private fun offerUpdate(context: Context, latest: String) {
        AlertDialog.Builder(context)
            .setTitle("Version $latest is out")
            .setPositiveButton("Update") { _, _ ->
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_STORE_BASE_URL + context.packageName))
                )
            }
            .setNegativeButton("Later", null)
            .show()
    }
}
