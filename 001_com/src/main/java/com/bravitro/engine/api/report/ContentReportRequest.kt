/*
 * Defines the serializable body of a content report, where SerialName maps three properties to
 * snake_case JSON keys while reason and note keep their Kotlin names.
 */
package com.bravitro.engine.api.report

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * コンテンツ通報の request body。
 *
 * `targetId` と `note` は省略可能 (未指定時は null)。
 */
@Serializable
data class ContentReportRequest(
    @SerialName("session_id") val sessionId: String,
    @SerialName("target_kind") val targetKind: ContentReportTargetKind,
    @SerialName("target_id") val targetId: String? = null,
    val reason: ContentReportReason,
    val note: String? = null,
) {
    /**
     * Exposes the note length limit as a compile-time constant, readable without an instance.
     */
    companion object {
        /**
         * `note` の最大文字数。
         */
        const val NOTE_MAX_CHARS: Int = 500
    }
}
