package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.EffortStrings
import com.bravitro.engine.client.nav.NavIntent
import com.bravitro.engine.client.nav.NavStateHolder
import com.bravitro.engine.client.strings.UiText

/** The effort applied by a quick handoff: the first selectable level carrying the default label. */
internal val defaultEffort: EffortLevel =
    EffortLevel.entries.first { it.selectable && it.displayName == EffortStrings.defaultLabel }

/**
 * Applies the compose entries offered by [offers] to the live [component].
 *
 * Each emitted entry is consumed and applied: (a) entry text is appended to the current draft
 * after a blank line (the draft's trailing whitespace is trimmed first), and link-supplied text
 * shows the interactive-preview notice; (b) `quick` selects the [defaultEffort]; (c) files are
 * read into [PickedFile]s within the controller's work scope, using its file limit band, and
 * attached through the ordinary attach path; (d) platform-refused entries fold in as refusals,
 * never bytes.
 */
@Composable
fun ComposeEntryEffect(offers: NavStateHolder, component: WorkflowController) {
    LaunchedEffect(offers, component) {
        // Only a non-null emission triggers a consume; a null from consume means another collector
        // already took the entry, so nothing is applied twice.
        offers.flow.collect {
            if (it != null) offers.consume()?.let { entry -> applyEntry(component, entry) }
        }
    }
}

internal fun applyEntry(controller: WorkflowController, request: NavIntent.ComposeRequest) {
    if (request.text.isNotBlank()) {
        val current = controller.promptDraft.value
        // Example: draft "notes  " plus entry "ask" becomes "notes\n\nask"; a blank draft is
        // replaced by the entry alone.
        controller.onPromptDraftChanged(
            if (current.isBlank()) request.text else "${current.trimEnd()}\n\n${request.text}"
        )
        if (request.fromLink) {
            controller.showNotice(controller.strings.resolve(UiText.ENTRY_TEXT_FROM_LINK))
        }
    }
    // Applied after the text, independent of whether any text arrived.
    if (request.quick) controller.onSelectEffort(defaultEffort)
    // Platform-refused sources become unreadable refusals, carrying no bytes.
    val refusals = request.refused.map { PickedFile(it, ByteArray(0), PickFailure.UNREADABLE) }
    // Without files there is no work to launch, so the request is released at once and any
    // refusals are attached directly.
    if (request.files.isEmpty()) {
        request.release()
        if (refusals.isNotEmpty()) controller.onFilesPicked(refusals)
        return
    }
    controller.launchWork {
        val picked = try {
            AttachmentLimiter.handOver(request.files, controller.fileLimitBand())
        } finally {
            // Release runs even when handOver throws, so the request's files are never left held
            // after the read.
            request.release()
        }
        // Attaching is skipped when nothing was read and nothing was refused, so an empty hand-off
        // leaves the attachment list untouched.
        if (picked.isNotEmpty() || refusals.isNotEmpty()) {
            controller.onFilesPicked(picked + refusals)
        }
    }
}
