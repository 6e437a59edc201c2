package com.bravitro.engine.client.billing

import com.bravitro.engine.api.client.ClientFlavorSpec

/**
 * Boot-time check of a flavor's billing configuration.
 */
fun requireSpec(spec: ClientFlavorSpec) {
    // No-op: no billing configuration is checked yet.
}
