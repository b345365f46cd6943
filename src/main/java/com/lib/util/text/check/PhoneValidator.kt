package com.lib.util.text.check

/** Checks mainland China mobile numbers: 11 digits starting with 1 and a second digit 3-9. */
object PhoneValidator {
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    @JvmStatic
    fun isPhoneNumber(text: String?): Boolean = text != null && PHONE.matches(text)
}
