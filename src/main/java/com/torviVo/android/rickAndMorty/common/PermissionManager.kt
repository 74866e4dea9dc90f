/*
 * Checks for and requests the write-external-storage permission; the user's answer comes back to
 * the activity's onRequestPermissionsResult with the request code below.
 */
package com.torviVo.android.rickAndMorty.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionManager {
    /**
     * ImageActivity.onRequestPermissionsResult expects this code.
     */
    const val STORAGE_PERMISSION_REQUEST_CODE = 420

    /**
     * True only when the permission is already granted; it never prompts, which
     * askForStoragePermission does.
     */
    fun checkForStoragePermission(activity: Activity): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED

    fun askForStoragePermission(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            STORAGE_PERMISSION_REQUEST_CODE
        )
    }
}
