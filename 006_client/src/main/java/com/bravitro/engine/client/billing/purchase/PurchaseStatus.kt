package com.bravitro.engine.client.billing.purchase

/** Outcome of a purchase attempt. */
sealed interface PurchaseStatus {
  /** The purchase went through. */
  data object Completed : PurchaseStatus

  /** The purchase is still pending. */
  data object Pending : PurchaseStatus

  /** The purchase was cancelled. */
  data object Cancelled : PurchaseStatus

  /**
   * Checkout was handed to the browser at [url]. [opened] is false when the browser
   * could not be opened.
   */
  data class InBrowser(val url: String, val opened: Boolean = true) : PurchaseStatus

  /**
   * The purchase failed. [message] is a user-facing explanation and [kind] classifies why.
   */
  data class Failed(
    val message: String,
    val kind: PurchaseIssue = PurchaseIssue.DECLINED,
  ) : PurchaseStatus
}
