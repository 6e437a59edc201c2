/*
 * Draws the file row at a given lazy-list index, handing ProjectFileRow an index-based test tag
 * and remembered controller callbacks.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bravitro.engine.client.UiTestTags

class FileItemRenderer(
    private val files: List<ProjectFileItem>,
    private val nowMillis: Long,
    private val controller: ProjectController,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside files, so the list must not report more items.
        val file = files[index]
        val key = UiTestTags.projectDetailFileRowKey(index)
        val open = remember(controller) { OnOpenSessionHistoryReference(controller) }
        // Keyed on file too, so a new file here gets a fresh callback.
        val action = remember(controller, file) { FileActionCallback(controller, file) }
        ProjectFileRow(
            file         = file,
            nowMillis    = nowMillis,
            rowTestTag   = key,
            onOpenHistory = open,
            onAction     = action,
        )
    }
}
