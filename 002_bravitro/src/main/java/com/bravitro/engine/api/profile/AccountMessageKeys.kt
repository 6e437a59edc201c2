/*
 * Holds a single compile-time string key for withheld account text.
 */
package com.bravitro.engine.api.profile

object AccountMessageKeys {
    const val ACCOUNT_TEXT_WITHHELD = "account_text_withheld"
}
