/*
 * Results StreamParser returns per chunk. Multiple wraps several in order, and Pending means
 * nothing to report, as for an empty chunk or flush.
 */
package com.bravitro.order66k.api.streaming

import com.bravitro.order66k.api.models.TaskItem

sealed class StreamResult {
    data class Content(val text: String) : StreamResult()
    data class Multiple(val results: List<StreamResult>) : StreamResult()
    data class SectionChange(val section: AnswerSection) : StreamResult()
    data class TaskExtracted(val task: TaskItem) : StreamResult()
    data object Pending : StreamResult()
}
