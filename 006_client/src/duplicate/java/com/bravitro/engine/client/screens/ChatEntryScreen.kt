/*
 * Merges each newly offered entry into the workflow controller: its text joins the prompt draft,
 * the effort may reset to the default, and its files are read inside host.submit before being
 * attached. ComposeEntryEffect restarts collection when the listener or controller changes and
 * hands each entry to applyEntryLink.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.bravitro.engine.api.workflow.EffortDisplayName
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.nav.Entry
import com.bravitro.engine.client.nav.NewEntryListener
import com.bravitro.engine.client.strings.UiString

/** Applies each new entry offered by [offers] to [component]. */
@Composable
fun ComposeEntryEffect(offers: NewEntryListener, component: WorkflowController) {
    LaunchedEffect(offers, component) {
        // The emitted value only acts as a signal; the entry applied is re-read from
        // currentNewEntry(), and a null there skips this emission.
        offers.newEntryFlow().collect { entry ->
            if (entry != null) applyEntryLink(component, offers.currentNewEntry() ?: return@collect)
        }
    }
}

/** Appends the entry's text to the prompt draft and attaches the entry's files. */
fun applyEntryLink(host: WorkflowController, entry: Entry.NewEntry) {
    if (entry.text().isNotBlank()) {
        val current = host.draftState().value
        // A draft "hi  " with text "more" becomes "hi\n\nmore"; a blank draft is replaced
        // outright.
        host.onPromptDraftChanged(
            if (current.isBlank()) entry.text() else "${current.trimEnd()}\n\n${entry.text()}",
        )
        if (entry.fromLink()) {
            host.setEntryText(host.localizer().resolve(UiString.ENTRY_TEXT_FROM_LINK))
        }
    }
    if (entry.resetsEffort()) host.onSelectEffort(defaultEffort)
    val names = entry.fileNames().map { PendingFile(it, ByteArray(0), FileReadStatus.UNREADABLE) }
    if (entry.files().isEmpty()) {
        entry.onComplete()
        if (names.isNotEmpty()) host.attachFiles(names)
        return
    }
    host.submit {
        val attached = try {
            readPendingFiles(entry.files(), host.fileLimitBand())
        } finally {
            // Runs onComplete even if reading throws, in which case nothing is attached.
            entry.onComplete()
        }
        if (attached.isNotEmpty() || names.isNotEmpty()) host.attachFiles(attached + names)
    }
}

/** The first selectable effort level carrying the default display name. */
val defaultEffort: EffortLevel =
    EffortLevel.entries.first { it.selectable && it.displayName == EffortDisplayName.DEFAULT }
