package com.bravitro.order66k.api.streaming

import com.bravitro.order66k.api.models.TaskItem

class StreamParser {
    private var currentSection: AnswerSection? = null
    private val pending = StringBuilder()
    private var taskEmitted = false

    fun parse(chunk: String): StreamResult {
        if (chunk.isEmpty()) return StreamResult.Pending
        val parts = mutableListOf<StreamResult>()
        // Chunks are split independently, so a heading broken across two chunks is not recognized.
        for (line in chunk.split("\n")) {
            val section = AnswerSection.parseHeading(line)
            when {
                section != null -> {
                    emitTask(parts)
                    currentSection = section
                    parts += StreamResult.SectionChange(section)
                }
                // Only non-blank lines of the first PROBLEM section are collected; later PROBLEM
                // sections add nothing.
                currentSection == AnswerSection.PROBLEM && !taskEmitted && line.isNotBlank() -> {
                    if (pending.isNotEmpty()) pending.append("\n")
                    pending.append(line)
                }
                // Other lines reach the caller only as part of the whole chunk below.
            }
        }
        // Content is always added last, so a SectionChange or TaskExtracted comes before the text
        // that carried it.
        parts += StreamResult.Content(chunk)
        return if (parts.size == 1) parts.first() else StreamResult.Multiple(parts)
    }

    /**
     * Call at stream end to emit a task whose PROBLEM section was never closed by another heading.
     */
    fun flush(): StreamResult {
        val parts = mutableListOf<StreamResult>()
        emitTask(parts)
        return if (parts.isEmpty()) StreamResult.Pending else StreamResult.Multiple(parts)
    }

    private fun emitTask(parts: MutableList<StreamResult>) {
        if (taskEmitted || pending.isEmpty()) return
        // At most one task is ever emitted per parser instance.
        taskEmitted = true
        parts += StreamResult.TaskExtracted(TaskItem(pending.toString().trim()))
    }
}
