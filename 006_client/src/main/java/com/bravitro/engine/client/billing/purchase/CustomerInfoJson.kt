/*
 * Serializable holder of active entitlement names; a missing field decodes as empty.
 */
package com.bravitro.engine.client.billing.purchase

import kotlinx.serialization.Serializable

@Serializable
internal class CustomerInfoJson(val activeEntitlements: List<String> = emptyList())
