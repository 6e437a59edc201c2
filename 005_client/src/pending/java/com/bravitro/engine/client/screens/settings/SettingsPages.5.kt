package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.client.LocalDefaultString
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.molecules.SectionCard
import com.bravitro.engine.client.designsystem.molecules.onTextEdge
import com.bravitro.engine.client.screens.ConfirmDialog
import com.bravitro.engine.client.strings.UiText

/** The memories list with per-memory actions and a clear-all with confirm. */
@Composable
private fun ColumnScope.MemoriesColumn(
    content: AccountState.Content,
    orchestrator: ProfileOrchestrator,
    bottomPadding: Dp,
) {
    val strings = LocalStringResolver.current
    val defaultString = LocalDefaultString.current
    // A null list is treated like an empty one, so it shows the empty card and no clear-all
    // button.
    val memories = content.memories ?: emptyList()
    // Saveable so an open confirm dialog stays open across configuration changes and process
    // recreation.
    var clearConfirm by rememberSaveable { mutableStateOf(false) }
    Text(
        strings.resolve(UiText.MEMORIES_HINT, defaultString),
        modifier = Modifier.onTextEdge(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )

    // The full warning is independent of the list, so it can show above either the empty card or
    // the memories.
    if (content.isMemoriesFull) {
        SectionCard(modifier = Modifier.testTag("engine.profile.memories.full")) {
            // The icon is decorative because the text beside it carries the message.
            Icon(Icons.Outlined.WarningAmber, contentDescription = null)
            Text(
                strings.resolve(UiText.MEMORIES_FULL, defaultString),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    if (memories.isEmpty()) {
        SectionCard {
            Text(
                strings.resolve(UiText.MEMORIES_EMPTY, defaultString),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    } else {
        memories.forEach { memory ->
            MemoryCard(memory, orchestrator)
        }
        val openClearConfirm = { clearConfirm = true }
        OutlinedButton(
            onClick = openClearConfirm,
            modifier = Modifier.testTag("engine.profile.memories.clear"),
        ) {
            Icon(Icons.Outlined.DeleteSweep, contentDescription = null)
            Text(
                strings.resolve(UiText.PROFILE_CLEAR_MEMORIES),
                modifier = Modifier.padding(start = 8.dp),
            )
        }
    }

    // Clear-all is reachable only through this dialog, which the button opens by setting the saved
    // flag.
    if (clearConfirm) {
        // Confirm clears first and then closes the dialog. Dismiss only closes it and changes no
        // data.
        val onConfirmClear = {
            orchestrator.clearMemories()
            clearConfirm = false
        }
        val onDismissClear = { clearConfirm = false }
        ConfirmDialog(
            title = strings.resolve(UiText.MEMORY_CLEAR_TITLE),
            message = strings.resolve(UiText.MEMORY_CLEAR_BODY, defaultString),
            confirmLabel = strings.resolve(UiText.MEMORY_CLEAR_ALL),
            onConfirm = onConfirmClear,
            onDismiss = onDismissClear,
            destructive = true,
            confirmTestTag = "engine.profile.memories.clear.confirm",
        )
    }

    // This trailing space keeps the last card clear of the bottom padding the caller passes in.
    Spacer(Modifier.height(bottomPadding))
}

@Composable
private fun MemoryCard(memory: UserMemoryDto, orchestrator: ProfileOrchestrator) {
    val strings = LocalStringResolver.current
    SectionCard {
        Text(memory.text, style = MaterialTheme.typography.bodyMedium)
        // The open-chat button appears only for memories tied to a session.
        if (memory.sessionId != null) {
            // Keyed on memory and orchestrator so the click lambda is rebuilt when either changes
            // and never calls into a stale memory or orchestrator.
            val openChatClick = remember(memory, orchestrator) { { orchestrator.openMemoryChat(memory.sessionId) } }
            OutlinedButton(
                onClick = openChatClick,
                modifier = Modifier.testTag("engine.profile.memories.newchat"),
            ) {
                Text(strings.resolve(UiText.MEMORY_OPEN_CHAT))
            }
        }
        // Deletion runs at once on click, with no confirm step, unlike clear-all.
        val deleteClick = remember(memory, orchestrator) { { orchestrator.deleteMemory(memory.id) } }
        IconButton(
            onClick = deleteClick,
            modifier = Modifier.testTag("engine.profile.memories.delete"),
        ) {
            // This button has only an icon, so the content description is its only accessible
            // label.
            Icon(
                Icons.Outlined.Delete,
                contentDescription = strings.resolve(UiText.MEMORY_DELETE),
            )
        }
    }
}
