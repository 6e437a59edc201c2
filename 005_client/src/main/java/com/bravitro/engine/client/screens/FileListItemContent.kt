/*
 * Renders one lazy-list row per file entry, looked up by index, with a supporting line under the
 * name and a trailing actions menu. Tapping a row and the open action go to the controller. The
 * go-to-project action either selects the entry's own project or, when the same file name exists
 * in several projects, writes those candidates into the shared state so that another part of the
 * screen can offer a choice.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/** Item content of the file list: one row per entry, with its actions menu. */
class FileListItemContent(
  private val items: List<AllFilesEntry>,
  private val controller: AllFilesController,
  private val resolver: StringResolver,
  private val map: Map<String, List<AllFilesEntry>>,
  private val state: MutableState<List<AllFilesEntry>?>,
) : @Composable (LazyItemScope, Int) -> Unit {

  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    val entry = items[index]
    // A null size adds no size segment to the supporting line, because listOfNotNull drops it.
    val sizeText = entry.sizeBytes?.let { formatSize(it, LocalStringResolver.current) }
    // A chat without a title still shows a placeholder name.
    val chatTitle = entry.chat?.let { it.title ?: resolver.resolve(UiText.CHAT_UNTITLED) }
    // For a chat entry, the supporting line shows the chat title, or the project title if there is
    // no chat. For any other entry it shows both the project and chat titles, skipping nulls. The
    // on-device label always comes last.
    FileRow(
      name = entry.name,
      onClick = { controller.openFile(entry) },
      testTag = UiTestTags.allFilesRowKey(index),
      supporting =
        (listOfNotNull(sizeText) +
            (if (entry.inChats) listOf(chatTitle ?: entry.projectTitle)
            else listOfNotNull(entry.projectTitle, chatTitle)) +
            resolver.resolve(UiText.FILE_ON_DEVICE))
          .joinToString(" · "),
      trailing = {
        FileRowActionsMenu(
          fileName = entry.name,
          onOpen = { controller.openEntry(entry) },
          onGoToProject =
            if (!entry.inChats) {
              {
                // Candidates are the non-chat entries with this name, one per project. A name that
                // is missing from the map gives an empty list.
                val candidates =
                  (map[entry.name] ?: emptyList()).filter { !it.inChats }.distinctBy {
                    it.projectId
                  }
                // With zero or one candidate, the entry's own project is selected directly.
                if (candidates.size > 1) {
                  state.value = candidates
                } else {
                  controller.selectFolder(entry.projectId)
                }
              }
            } else null,
        )
      },
    )
  }
}
