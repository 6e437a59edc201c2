/*
 * Request body that wraps one profile under a "business" key.
 */
package com.bravitro.engine.api.profile

import kotlinx.serialization.Serializable

@Serializable
data class BusinessSetRequest(val business: BusinessProfileDto)
