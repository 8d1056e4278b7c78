/*
 * Wipes the TextInputLayout's error whenever the text changes, so an error shown after validation
 * disappears as soon as the input is edited.
 */
package com.vallenor.library.view

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

/**
 * Clears the layout's error as soon as its text changes.
 */
class ClearErrorTextWatcher(private val layout: TextInputLayout) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        layout.error = null
    }

    override fun afterTextChanged(s: Editable?) {}
}
