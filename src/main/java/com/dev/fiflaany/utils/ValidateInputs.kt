package com.dev.fiflaany.utils

import android.util.Patterns

/**
 * Input checks used by the form screens, called as ValidateInputs.NAME through the companion
 * object. Callers pass trimmed text.
 */
class ValidateInputs {

    companion object {
        private val DIGITS = Regex("[0-9]+")

        /**
         * True when the text is one or more digits 0-9 and nothing else (phone numbers, pin codes).
         */
        fun isValidNumber(number: String): Boolean {
            return DIGITS.matches(number)
        }

        fun isValidEmail(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        /**
         * True when the text holds only the digits 0-9 (at least one).
         */
        fun isInputNumber(input: String): Boolean {
            return DIGITS.matches(input)
        }
    }
}
