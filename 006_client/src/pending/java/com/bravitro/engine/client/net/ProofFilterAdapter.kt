package com.bravitro.engine.client.net

/**
 * Function reference to [AuthHealthProbe.isProof].
 */
private class ProofFilterAdapter(private val probe: AuthHealthProbe) : (String) -> Boolean {
    /**
     * Returns the probe's verdict unchanged, so filtering follows isProof exactly.
     */
    override fun invoke(jwt: String): Boolean = probe.isProof(jwt)
}
