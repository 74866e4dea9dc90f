package com.torviVo.android.rickAndMorty.common

import android.app.Activity
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Records an uncaught exception with the crash reporter, then hands it on to the handler that was
 * installed before (not to an earlier one of these, so each crash is recorded once).
 */
class DefaultExceptionHandler(activity: Activity) : Thread.UncaughtExceptionHandler {

    /**
     * Captured at construction, so it is the handler installed at that moment; when there was
     * none, the exception is only recorded.
     */
    private val previousHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler().let {
            if (it is DefaultExceptionHandler) it.previousHandler else it
        }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Recorded first, as the handed-on handler normally ends the process.
        FirebaseCrashlytics.getInstance().recordException(throwable)
        previousHandler?.uncaughtException(thread, throwable)
    }
}
