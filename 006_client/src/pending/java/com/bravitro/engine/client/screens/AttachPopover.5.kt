package com.bravitro.engine.client.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.workspace.WorkspaceFiles
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.theme.Dimens2

private const val DEFAULT_COUNT: Int = 4

/**
 * The files attached to the next message: one chip per file, tap to detach, scrolling when
 * they outgrow the row. Image files render as pictures whose [PictureRole] can be set when
 * [pictures] is given. Nothing renders when [paths] is empty.
 *
 * @param paths the attached file paths.
 * @param reads the file-read state passed on to each attached file.
 * @param onRemove called with the path of the file the user detached.
 * @param pictures the image roles of the attached pictures; when null, image files render as
 *   plain chips too.
 */
@Composable
fun NextMessageFiles(
  paths: List<String>,
  reads: FileListStyle,
  onRemove: (String) -> Unit,
  modifier: Modifier = Modifier,
  pictures: PictureBinding? = null,
) {
  if (paths.isEmpty()) {
    return
  }
  // Read here because the semantics block below is not composable and cannot read composition
  // locals.
  val resolver = LocalStringResolver.current
  val dimens = LocalSpacing.current
  Row(
    modifier =
      modifier
        .horizontalScroll(rememberScrollState())
        .testTag("engine.session.files.attached"),
    horizontalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
    verticalAlignment = Alignment.Top,
  ) {
    // A path listed twice gives two chips with the same test tag, and detaching either reports the
    // same path.
    for (path in paths) {
      // Keeps only the text after the last '/', so "docs/a.png" gives "a.png"; a path with no '/'
      // is used whole.
      val name: String = path.substringAfterLast('/')
      // The extension is taken from the bare name, so dots in directory names never count.
      val isImage = WorkspaceFiles.imageExtensions.contains(WorkspaceFiles.extension(name))
      if (isImage && pictures != null) {
        // Tapping the picture detaches it, just as tapping a chip does.
        AttachedPicture(
          path = path,
          name = name,
          role = pictures.roles[path],
          reads = reads,
          onTap = { onRemove(path) },
          onRole = { role -> pictures.notifyRole(path, role) },
          load = pictures.load,
        )
      } else {
        // A chip for non-image files, and for images when [pictures] is null.
        Column {
          // Never shown as selected; a tap detaches the file rather than toggling it.
          InputChip(
            selected = false,
            onClick = { onRemove(path) },
            label = { nextMessageText(name) },
            modifier =
              Modifier.widthIn(max = Dimens2.chipMaxWidth).semantics { setDetachFileDescription(resolver, name) }
                .testTag(UiKeys.nextFileKey(path)),
            leadingIcon = { nextMessageIcon(isImage) },
            trailingIcon = { Icon(Icons.Filled.Close, contentDescription = null) },
          )
          AttachedFileItem(path, reads, false)
        }
      }
    }
  }
}
