/*
 * Four serializable states for how an import attempt ended.
 */
package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

@Serializable
enum class ImportOutcome { READ, PARTLY_READ, NOTHING_FOUND, UNREAD }
