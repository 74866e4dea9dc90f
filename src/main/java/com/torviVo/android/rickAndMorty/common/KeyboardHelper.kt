/*
 * Shows or hides the soft keyboard for an EditText through the activity's InputMethodManager.
 */
package com.torviVo.android.rickAndMorty.common

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardHelper {

    fun showKeyboard(activity: Activity, editText: EditText) {
        // Focus comes first, because the input method serves the focused view and showing it for
        // an unfocused field may do nothing.
        editText.requestFocus()
        inputMethodManager(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(activity: Activity, editText: EditText) {
        inputMethodManager(activity).hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun inputMethodManager(activity: Activity) =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
