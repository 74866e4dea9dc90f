package com.torviVo.android.rickAndMorty.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torviVo.android.rickAndMorty.local_db.Constants

object AppsUtils {

    /**
     * Launches the installed app, or opens its store page when it is not installed.
     */
    fun openApp(context: Context, packageName: String) {
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher activity; the store URL is the base plus the package name.
        context.startActivity(
            context.packageManager.getLaunchIntentForPackage(packageName)
                ?: Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_STORE_BASE_URL + packageName))
        )
    }
}
