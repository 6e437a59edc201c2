package com.bravitro.engine.client.billing.purchase

/** Outcome of a subscription management action. */
sealed interface ManageOutcome {
  /** The action completed. */
  data object Done : ManageOutcome

  /**
   * The action did not complete. [message] is a user-facing explanation and [kind]
   * classifies why.
   */
  data class Failed(
    val message: String,
    val kind: PurchaseIssue = PurchaseIssue.GENERAL,
  ) : ManageOutcome
}
