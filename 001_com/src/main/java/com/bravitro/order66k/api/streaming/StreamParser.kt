/*
 * Turns streamed answer chunks into results. Each chunk is split on line breaks, and headings
 * found by AnswerSection.parseHeading become SectionChange. Non-blank lines under PROBLEM collect
 * in pending, and that text is emitted once, as TaskExtracted, at the next heading or at flush.
 * State carries across calls, so one instance serves one stream.
 */
package com.bravitro.order66k.api.streaming

import com.bravitro.order66k.api.models.TaskItem

class StreamParser {
    private var currentSection: AnswerSection? = null
    private val pending = StringBuilder()
    private var taskEmitted = false
    // True when the last collected PROBLEM line ended a chunk without a line break.
    private var lineOpen = false

    fun parse(chunk: String): StreamResult {
        if (chunk.isEmpty()) return StreamResult.Pending
        val parts = mutableListOf<StreamResult>()
        // Only the chunk's first line may continue the previous chunk's unfinished line, so "Given
        // A" then "rray\nof n" yields "Given Array\nof n".
        var joinLine = lineOpen
        for (line in chunk.split("\n")) {
            lineOpen = false
            val section = AnswerSection.parseHeading(line)
            when {
                section != null -> {
                    emitTask(parts)
                    currentSection = section
                    parts += StreamResult.SectionChange(section)
                }
                currentSection == AnswerSection.PROBLEM && !taskEmitted && line.isNotBlank() -> {
                    if (pending.isNotEmpty() && !joinLine) pending.append("\n")
                    pending.append(line)
                    lineOpen = true
                }
                // Other lines reach the caller only as part of the whole chunk below.
            }
            joinLine = false
        }
        // The whole chunk is always passed on last, with any headings still in it.
        parts += StreamResult.Content(chunk)
        return if (parts.size == 1) parts.first() else StreamResult.Multiple(parts)
    }

    fun flush(): StreamResult {
        val parts = mutableListOf<StreamResult>()
        emitTask(parts)
        return if (parts.isEmpty()) StreamResult.Pending else StreamResult.Multiple(parts)
    }

    private fun emitTask(parts: MutableList<StreamResult>) {
        if (taskEmitted || pending.isEmpty()) return
        taskEmitted = true
        parts += StreamResult.TaskExtracted(TaskItem(pending.toString().trim()))
    }
}
