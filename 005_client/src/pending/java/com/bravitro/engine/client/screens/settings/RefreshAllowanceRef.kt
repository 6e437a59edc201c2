package com.bravitro.engine.client.screens.settings

/**
 * Function object that forwards a request to refresh the allowance to ProfileState.
 */
internal class RefreshAllowanceRef(private val target: ProfileState): () -> Unit {
    fun onRefreshAllowance2() = target.onRefreshAllowance()
    override fun invoke() = onRefreshAllowance2()
}
