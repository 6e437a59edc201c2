package com.bravitro.engine.api.client

import kotlinx.serialization.Serializable

/** A store product id a flavor sells. Serialized as the bare string. */
@Serializable
@JvmInline
public value class SkuId(val value: String)
