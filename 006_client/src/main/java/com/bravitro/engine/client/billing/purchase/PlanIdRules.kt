package com.bravitro.engine.client.billing.purchase

/** Allowed shape for a plan id. */
internal val idPattern: Regex = Regex("[A-Za-z0-9_.-]{1,96}")

/** The key the plan id is kept under. */
internal const val planKey: String = "plan"
