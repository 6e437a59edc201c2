package com.bravitro.engine.api.memory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The memory import response. `memories` + `fields` hold the extracted entries; the rest are counters
 * for the import summary.
 *
 * Only `outcome` is required; the other properties fall back to their defaults when absent.
 */
@Serializable
public data class MemoryImportResponse(
    val memories: List<ImportedMemory> = emptyList(),
    val fields: List<ImportedField> = emptyList(),
    val outcome: ImportOutcome,
    val parts: Int = 1,
    @SerialName("parts_unread")
    val partsUnread: Int = 0,
    val dropped: Int = 0,
    @SerialName("account_full")
    val accountFull: Int = 0,
    @SerialName("cost_usd")
    val costUsd: Double = 0.0,
)
