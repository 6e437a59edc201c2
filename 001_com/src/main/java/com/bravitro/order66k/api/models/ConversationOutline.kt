/*
 * Pairs a serializable title and summary; the companion constants give their character limits of
 * 80 and 900.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ConversationOutline(val title: String, val summary: String) {
  companion object {
    const val TITLE_MAX_CHARS = 80
    const val SUMMARY_MAX_CHARS = 900
  }
}
