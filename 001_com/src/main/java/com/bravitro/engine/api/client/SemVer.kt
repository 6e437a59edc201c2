package com.bravitro.engine.api.client

import kotlinx.serialization.Serializable

/** A semantic version string such as "1.0.0". Serialized as the bare string. */
@Serializable
@JvmInline
public value class SemVer(val value: String)
