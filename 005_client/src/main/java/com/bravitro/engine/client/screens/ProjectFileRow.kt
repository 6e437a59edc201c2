package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.screens.state.formatRelativeTime
import com.bravitro.engine.client.strings.UiText
import kotlin.time.Instant

/**
 * One of the project's result files: its name (the row opens it through [onAction]), then the chat
 * it came from (which opens that chat through [onOpenHistory]), when it was made, its size and
 * whether it is on this device.
 */
@Composable
internal fun ProjectFileRow(
    file: ProjectFileItem,
    nowMillis: Long,
    rowTestTag: String,
    onOpenHistory: (String) -> Unit,
    onAction: () -> Unit,
) {
    val strings = LocalStringResolver.current
    Column(Modifier.fillMaxWidth().testTag(rowTestTag).clickable(onClick = onAction).padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(file.name, style = MaterialTheme.typography.bodyLarge)
        Row {
            val details = listOfNotNull(
                file.usedAtMs?.let { formatRelativeTime(Instant.fromEpochMilliseconds(it).toString(), nowMillis, strings) },
                file.sizeBytes?.let { formatSize(it, strings) },
                strings.resolve(UiText.FILE_ON_DEVICE).takeIf { file.onDevice },
            )
            val chat = file.sessionId
            if (chat != null && file.chatTitle != null) {
                Text(file.chatTitle, Modifier.clickable { onOpenHistory(chat) }, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.width(8.dp))
            }
            Text(details.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Opens [file] through the project it belongs to. */
internal fun openItem(controller: ProjectController, file: ProjectFileItem) = controller.onOpenFile(file)
