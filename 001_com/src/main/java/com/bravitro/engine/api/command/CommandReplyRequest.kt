/*
 * Serializable request data tied to a session, carrying an optional prompt, source, quiz answers,
 * modifiers, a source-file selection and three flags that are off by default.
 */
package com.bravitro.engine.api.command

import com.bravitro.engine.api.workflow.SourceFileSelection
import com.bravitro.engine.api.workflow.WorkflowModifiers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only sessionId has no default, so decoding fails without it; any other omitted field becomes
 * null, false or a fresh SourceFileSelection(), and multi-word fields use snake_case keys.
 */
@Serializable
data class CommandReplyRequest(
    val prompt: String? = null,
    @SerialName("session_id") val sessionId: String,
    val source: String? = null,
    @SerialName("quiz_id") val quizId: String? = null,
    val answers: Map<String, String>? = null,
    val modifiers: WorkflowModifiers? = null,
    @SerialName("source_files") val sourceFiles: SourceFileSelection = SourceFileSelection(),
    @SerialName("intent_confirmed") val intentConfirmed: Boolean = false,
    @SerialName("keep_in_chat") val keepInChat: Boolean = false,
    @SerialName("new_chat_offer") val newChatOffer: Boolean = false,
)
