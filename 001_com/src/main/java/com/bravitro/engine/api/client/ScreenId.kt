package com.bravitro.engine.api.client

import kotlinx.serialization.Serializable

/** A screen the shell can show, named by its wire id. Serialized as the bare string. */
@Serializable
@JvmInline
public value class ScreenId(val value: String)
