package com.bravitro.engine.client.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.UiText

/**
 * One file of the chat's files drawer: a tap on its name opens it and a long press its menu; Attach (while
 * [onAttach] is set) puts it on the next message; the details button (enabled while [onShowDetails] is set)
 * shows what can be done with it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SessionFileRow(
    fileName: String,
    onOpen: () -> Unit,
    onShowDetails: (() -> Unit)?,
    onMenu: () -> Unit,
    onAttach: (() -> Unit)?,
) {
    val strings = LocalStringResolver.current
    Row(Modifier.fillMaxWidth().testTag(UiTestTags.sessionFilesRowKey(fileName)), verticalAlignment = Alignment.CenterVertically) {
        Text(
            fileName,
            Modifier.weight(1f).combinedClickable(onClick = onOpen, onLongClick = onMenu).padding(vertical = 12.dp),
            style = MaterialTheme.typography.bodyLarge,
        )
        onAttach?.let {
            TextButton(it, Modifier.testTag(UiTestTags.sessionFilesAttachKey(fileName))) { Text(strings(UiText.ATTACH)) }
        }
        IconButton(onShowDetails ?: {}, enabled = onShowDetails != null) {
            Icon(Icons.Outlined.Delete, strings(UiText.DELETE))
        }
    }
}
