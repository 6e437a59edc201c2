package com.bravitro.engine.client.screens

/**
 * Account deletion as offered on the paywall: whether a deletion is running,
 * its last error, and the action that starts it.
 */
public data class PaywallAccountDeletion(
    internal val deleting: Boolean,
    internal val error: String?,
    internal val onDelete: () -> Unit,
)
