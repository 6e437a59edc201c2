package com.bravitro.engine.client.screens

/** Returned text together with the send id of the submission that produced it. */
data class ReturnedWords(val text: String, val sendId: String) {

  /** The [sendId] if [candidate] equals [text], else null. */
  fun sendIdFor(candidate: String): String? = sendId.takeIf { candidate == text }
}
