package com.bravitro.engine.client.nav

import kotlinx.serialization.Serializable

/**
 * Nav key for the chat index. It carries no per-instance state,
 * so a single instance serves every open.
 */
@Serializable
data object ChatIndexPanel
