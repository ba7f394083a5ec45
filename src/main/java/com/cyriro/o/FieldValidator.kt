package com.cyriro.o

import android.support.design.widget.TextInputLayout

object FieldValidator {

    /**
     * Sets message as the error of each empty field and clears it on filled ones. True when none is empty.
     */
    fun validateRequired(message: String, vararg layouts: TextInputLayout): Boolean {
        var valid = true
        for (layout in layouts) {
            // Every layout is checked without stopping at the first empty one, so all errors show
            // at once; a missing EditText counts as empty.
            if (layout.editText?.text.isNullOrEmpty()) {
                layout.error = message
                valid = false
            } else {
                layout.error = null
            }
        }
        return valid
    }
}
