/*
 * Turns picks from the photo library, camera or file picker, and files handed over without a
 * dialog, into a flat list of PendingFile entries. pickFiles and handOverFiles send each top-level
 * entry through collectFiles on the appio dispatcher. collectFiles walks folders recursively and
 * passes each kept file to an AttachmentSelector. Each call creates one selector, shares it across
 * all its entries and logs its skipped summary once at the end. Failures become title-only
 * placeholders rather than aborting the batch, while cancellation is always rethrown. launchPicker
 * connects a click on the AttachActions buttons to pickFiles and then to the caller's callback.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import co.touchlab.kermit.Logger
import com.bravitro.engine.api.image.ImageChecker
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.WorkspaceFiles
import com.bravitro.engine.client.LocalDimens
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.platform.ScratchSweeper
import com.bravitro.engine.client.platform.appio
import com.bravitro.engine.client.screens.state.formatDateTime
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AttachCamera
import com.bravitro.engine.client.theme.AttachFile
import com.bravitro.engine.client.theme.AttachImage
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.activeTabColors
import com.bravitro.engine.client.theme.isOverflowStacked
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker
import io.github.vinceglb.filekit.isDirectory
import io.github.vinceglb.filekit.list
import io.github.vinceglb.filekit.name
import io.github.vinceglb.filekit.startAccessingSecurityScopedResource
import io.github.vinceglb.filekit.stopAccessingSecurityScopedResource
import kotlin.coroutines.cancellation.CancellationException
import kotlin.text.CharCategory
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.withContext

/*
 * The engine's attachment pickers: photos, camera (where available) and files, built on FileKit.
 * Every picked entry is expanded by [collectFiles]: a plain top-level file stays bare, a folder's
 * files are staged under the folder's path. Entries that cannot be read become title-only placeholders.
 */

private val logger = Logger.withTag("FilePicker")

/** Cap on how many folder levels the expansion descends. */
private const val MAX_DEPTH = 6

/** Longest edge, in pixels, and JPEG quality of a re-encoded attachment. */
private const val MAX_DIMENSION = 4096
private const val JPEG_QUALITY = 90

/** Largest image file, in bytes (12 MB), that is kept as is instead of being re-encoded. */
private const val MAX_ENCODE_BYTES = 12_582_912

// Characters not allowed in a staged file name.
private val UNSAFE_NAME_CHARS = Regex("""[/\\*?"<>|]""")

/**
 * Picks entries from the chosen [source], expands any folder and stages the result under the limits of
 * [band]. When [useImageTypes] is true the document picker offers only image types.
 */
suspend fun pickFiles(
  source: PickSource,
  band: FileLimitBand,
  useImageTypes: Boolean = false
): List<PendingFile> {
  // Each branch yields an empty list when the dialog returns null or the camera returns nothing,
  // so a dismissed pick flows on to an empty result.
  val picked = when (source) {
    PickSource.PHOTOS -> FileKit.openFilePicker(
      type = FileKitType.Image,
      mode = FileKitMode.Multiple()
    ) ?: emptyList()
    PickSource.CAMERA -> listOfNotNull(pickFromCamera())
    PickSource.FILES -> FileKit.openFilePicker(
      type = if (useImageTypes) {
        // The image-only filter takes precedence over the workspace filter, and the allowed
        // extensions are sorted so the picker always receives them in the same order.
        FileKitType.File(ImageChecker.imageExtensions())
      } else if (supportsPickerTypeFilter()) {
        FileKitType.File(WorkspaceFiles.allowedExtensions().sorted())
      } else {
        // No type filter: the picker offers everything and the workspace rules reject what is not allowed.
        FileKitType.File()
      },
      mode = FileKitMode.Multiple()
    ) ?: emptyList()
  }
  logger.i { "$source picker returned ${picked.size} entr(y/ies)" }
  // The second argument is true for photo and camera picks and false for the file picker, the same
  // value handOverFiles passes.
  val selector = AttachmentSelector(band, source != PickSource.FILES)
  // Entries are expanded one after another, in picked order, on the appio dispatcher and gathered
  // into one flat list.
  val files = withContext(appio) {
    buildList {
      picked.forEach { file ->
        val entries = try {
          try {
            // Access is stopped only if it was actually granted, and it is stopped in a finally
            // block so it is released even when expansion throws.
            val scoped = file.startAccessingSecurityScopedResource()
            try {
              collectFiles(
                file = file,
                prefix = "",
                depth = 0,
                selector = selector
              )
            } finally {
              if (scoped) file.stopAccessingSecurityScopedResource()
            }
          } catch (e: Exception) {
            // Cancellation is rethrown before the placeholder branch, and the outer finally still
            // sweeps the entry on the way out.
            if (e is CancellationException) throw e
            // An entry that cannot be accessed becomes a title-only placeholder instead of aborting the whole pick.
            logger.w(e) { "could not access picked entry: ${file.name}" }
            placeholderEntries(file.name)
          }
        } finally {
          // Release any temporary copy the platform made for this entry.
          ScratchSweeper.sweepFile(source, file)
        }
        addAll(entries)
      }
    }
  }
  // This runs once, after every picked entry has passed through the shared selector.
  selector.logSkippedSummary()
  logger.i {
    "expanded to ${files.size} file(s): " +
      files.take(5).joinToString { it.name }
  }
  // A pick that expanded to nothing still yields one empty entry per picked item, so it stays visible.
  return if (files.isNotEmpty()) {
    files
  } else {
    // These fallback entries carry no skip reason, unlike placeholders. For example, picking two
    // empty folders returns two zero-byte entries named after the folders. When nothing was
    // picked, picked is empty too and the result is an empty list.
    picked.map { PendingFile(name = it.name, bytes = ByteArray(0)) }
  }
}

/**
 * Stages entries that were handed over without a picker dialog, with the same expansion as [pickFiles].
 * The caller owns read access to each [PlatformFile].
 */
suspend fun handOverFiles(files: List<PlatformFile>, band: FileLimitBand): List<PendingFile> {
  // Unlike pickFiles, this path neither starts nor stops security-scoped access and sweeps no
  // scratch copies. It also returns an empty list, without fallback entries, when everything
  // expands to nothing.
  val selector = AttachmentSelector(band, false)
  val out = withContext(appio) {
    // An entry that cannot be read yields a title-only placeholder; the remaining entries still stage.
    buildList {
      files.forEach { file ->
        try {
          addAll(collectFiles(file = file, prefix = "", depth = 0, selector = selector))
        } catch (e: Exception) {
          if (e is CancellationException) throw e
          logger.w(e) { "could not read a handed-over file" }
          addAll(placeholderEntries(file.name))
        }
      }
    }
  }
  selector.logSkippedSummary()
  logger.i { "handed over: ${files.size} entr(y/ies), ${out.size} file(s)" }
  return out
}

/**
 * Expands one picked entry into staged files. [prefix] is the relative folder path above this entry
 * (empty at the top level); entries under a folder are named `prefix/<name>`.
 *
 * Folders nested deeper than [MAX_DEPTH] and package folders become single placeholders, hidden children
 * are skipped, and a file inside a folder that the workspace does not allow is dropped. An entry that
 * cannot be read becomes a title-only placeholder.
 */
suspend fun collectFiles(
  file: PlatformFile,
  prefix: String,
  depth: Int,
  selector: AttachmentSelector
): List<PendingFile> {
  // For example, a folder Docs holding Notes/a.txt produces the entry names Docs, Docs/Notes and
  // Docs/Notes/a.txt as the recursion descends.
  val entryName = if (prefix.isEmpty()) file.name else "$prefix/${file.name}"
  return try {
    when {
      // Top-level entries start at depth 0 and each folder level adds one. Folders are therefore
      // expanded through depth 6, and any entry reached at depth 7, file or folder, becomes a
      // placeholder.
      depth > MAX_DEPTH -> placeholderEntries(entryName, SkipReason.DEPTH_LIMIT)
      // A package folder is staged as one placeholder and never expanded.
      file.isDirectory() && WorkspaceFiles.packageSuffix(file.name).isNotEmpty() ->
        placeholderEntries(entryName, SkipReason.PACKAGE)
      // Each child receives this entry's path as its prefix. A child that fails is caught inside
      // its own call, so its siblings survive; only a failing list() turns the whole folder into
      // one placeholder.
      file.isDirectory() ->
        file.list()
          .filter { !it.name.startsWith(".") }
          .flatMap { child -> collectFiles(child, entryName, depth + 1, selector) }
      // This filter applies only below a folder; a file picked directly at the top level is always
      // passed to the selector.
      prefix.isNotEmpty() && !WorkspaceFiles.isAllowed(file.name) -> emptyList()
      else -> listOf(selector.selectFile(file, entryName))
    }
  } catch (e: Exception) {
    // Coroutine cancellation must never degrade into a placeholder.
    if (e is CancellationException) throw e
    logger.w(e) { "could not read picked entry: $entryName" }
    placeholderEntries(entryName)
  }
}

/**
 * Re-encodes one staged attachment to JPEG, capping the longest edge at [MAX_DIMENSION] px. Title-only
 * entries and images of at most [MAX_ENCODE_BYTES] are returned unchanged; if the encode fails the
 * original is kept.
 */
private suspend fun reencodeAttachment(entry: PendingFile): PendingFile {
  // Title-only entries have nothing to encode.
  if (entry.skip != null || entry.bytes.isEmpty()) return entry
  // For example, a 5 MB file with an image name returns unchanged. A 20 MB image, or any entry
  // whose name is not an image, goes on to compressJpeg. The byte limit is 12 × 1024 × 1024.
  val alreadyFits = ImageChecker.isImage(entry.name) && entry.bytes.size <= MAX_ENCODE_BYTES
  if (alreadyFits) return entry
  return try {
    val converted = compressJpeg(entry.bytes, JPEG_QUALITY, MAX_DIMENSION)
    logger.i { "re-encoded ${entry.name} (${entry.bytes.size} B) to JPEG (${converted.size} B)" }
    // The last extension is replaced, so scan.png becomes scan.jpg, while a name without a dot
    // simply gains .jpg.
    PendingFile(
      name = entry.name.substringBeforeLast('.', entry.name) + ".jpg",
      bytes = converted
    )
  } catch (e: Exception) {
    if (e is CancellationException) throw e
    logger.w(e) {
      "[ATTACH] degraded: could not re-encode ${entry.name} (${entry.bytes.size} B), keeping the original"
    }
    entry
  }
}

/**
 * Builds a camera photo's default name: the localized [UiString.CAMERA_PHOTO_NAME] format around a
 * file-name-safe timestamp of [instant], followed by the extension of [original] if it has one.
 */
@OptIn(ExperimentalTime::class)
fun cameraPhotoName(localizer: StringResolver, instant: Instant, original: String): String {
  // A null from formatDateTime becomes an empty stamp. Colons turn into dots and the other unsafe
  // characters into hyphens, so 10:15 becomes 10.15 and a/b becomes a-b.
  val stamp = formatDateTime(instant, localizer).orEmpty()
    .replace(':', '.')
    .replace(UNSAFE_NAME_CHARS, "-")
    // Every kind of whitespace becomes a plain space.
    .map { c -> if (c.isWhitespace() || c.category == CharCategory.SPACE_SEPARATOR) ' ' else c }
    .joinToString("")
  // Only the text after the last dot is kept: IMG.jpeg gives .jpeg, a.tar.gz gives .gz, and a name
  // without a dot gives no extension.
  val extension = original.substringAfterLast('.', missingDelimiterValue = "")
    .takeIf { it.isNotEmpty() }?.let { ".$it" }.orEmpty()
  // The trim removes spaces at the ends of the localized text, for instance around an empty stamp,
  // before the extension is appended.
  return localizer.resolve(UiString.CAMERA_PHOTO_NAME, stamp).trim() + extension
}

/** A title-only placeholder for an entry whose bytes are not staged; [skip] tells why. */
private fun placeholderEntries(name: String, skip: SkipReason = SkipReason.UNREADABLE): List<PendingFile> =
  listOf(
    PendingFile(
      name = name,
      bytes = ByteArray(0),
      skip = skip
    )
  )

/**
 * Shared launcher: picks from [source] with the current [limits], renames camera shots to their default
 * caption and hands the staged files to [onFilesPicked] in one callback. An empty pick does nothing.
 */
@OptIn(ExperimentalTime::class)
private fun launchPicker(
  launch: (suspend () -> Unit) -> Unit,
  limits: () -> FileLimitBand,
  onFilesPicked: (List<PendingFile>) -> Unit,
  localizer: StringResolver,
  source: PickSource
) = launch {
  // limits() is read only when the launched block runs, so the pick uses the band in force at that
  // moment rather than the one at composition.
  var picked = pickFiles(source, limits())
  if (source == PickSource.CAMERA) {
    picked = picked.map { file ->
      val renamed = cameraPhotoName(localizer, Clock.System.now(), file.name)
      file.copy(name = renamed)
    }
  }
  // The rename only maps entries and cannot empty the list. A dismissed picker ends here without
  // calling onFilesPicked.
  if (picked.isEmpty()) return@launch
  onFilesPicked(picked)
}

/**
 * The attachment picker buttons (photos, camera where enabled, files). [launch] runs the async picker and
 * [enabled] blocks new picks. The buttons stack in a column when the layout is stacked and share a row
 * equally otherwise.
 */
@Composable
fun AttachActions(
  onFilesPicked: (List<PendingFile>) -> Unit,
  launch: (suspend () -> Unit) -> Unit,
  limits: () -> FileLimitBand,
  enabled: Boolean,
  modifier: Modifier = Modifier
) {
  val localizer = LocalStringResolver.current
  // stacked is read once and drives both the container choice and each button's inner layout, so
  // the two always agree.
  val stacked = isOverflowStacked()
  // actions receives the per-button modifier, fillMaxWidth inside the Column and weight(1f) inside
  // the Row, and emits the buttons in the caller's layout scope.
  val actions: @Composable (Modifier) -> Unit = { each ->
    val photosVector = Icons.Outlined.AttachImage
    val photosLabel = localizer.resolve(
      if (isEnabled()) UiString.ATTACH_PHOTOS else UiString.ATTACH_IMAGES
    )
    val onPhotosPicked = remember(launch, limits, localizer, onFilesPicked) {
      { launchPicker(launch, limits, onFilesPicked, localizer, PickSource.PHOTOS) }
    }
    AttachAction(
      icon = photosVector,
      label = photosLabel,
      enabled = enabled,
      onClick = onPhotosPicked,
      tag = "engine.session.attach.photos",
      stacked = stacked,
      modifier = each
    )
    if (isEnabled()) {
      // This is reached only when isEnabled() is true, the same check that chose ATTACH_PHOTOS
      // over ATTACH_IMAGES for the photos label.
      val cameraVector = Icons.Outlined.AttachCamera
      val cameraLabel = localizer.resolve(UiString.ATTACH_CAMERA)
      // All three click lambdas are remembered under the same four keys. Recomposition keeps each
      // instance until one key changes, and a new limits lambda rebuilds all three.
      val onCameraPicked = remember(launch, limits, localizer, onFilesPicked) {
        { launchPicker(launch, limits, onFilesPicked, localizer, PickSource.CAMERA) }
      }
      AttachAction(
        icon = cameraVector,
        label = cameraLabel,
        enabled = enabled,
        onClick = onCameraPicked,
        tag = "engine.session.attach.camera",
        stacked = stacked,
        modifier = each
      )
    }
    val filesVector = Icons.Outlined.AttachFile
    val filesLabel = localizer.resolve(UiString.ATTACH_FILES)
    val onFilesPicked2 = remember(launch, limits, localizer, onFilesPicked) {
      { launchPicker(launch, limits, onFilesPicked, localizer, PickSource.FILES) }
    }
    AttachAction(
      icon = filesVector,
      label = filesLabel,
      enabled = enabled,
      onClick = onFilesPicked2,
      tag = "engine.session.attach.files",
      stacked = stacked,
      modifier = each
    )
  }
  val dims = LocalDimens.current
  val spacing = Arrangement.spacedBy(dims.buttonPaddingH)
  if (stacked) {
    Column(
      modifier = modifier.fillMaxWidth(),
      verticalArrangement = spacing
    ) {
      actions(Modifier.fillMaxWidth())
    }
  } else {
    Row(
      modifier = modifier.fillMaxWidth(),
      horizontalArrangement = spacing
    ) {
      // weight(1f) gives each visible button an equal share of the row, two or three buttons
      // depending on isEnabled().
      actions(Modifier.weight(1f))
    }
  }
}

/**
 * One attach button: glyph beside its label when [stacked], glyph above a centered one-line label otherwise.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun AttachAction(
  icon: ImageVector,
  label: String,
  enabled: Boolean,
  onClick: () -> Unit,
  tag: String,
  stacked: Boolean,
  modifier: Modifier
) {
  val tabColors = activeTabColors()
  val dims = LocalDimens.current
  // Pressing morphs the button from the large theme shape to the medium one.
  val shapes = ButtonDefaults.shapes(
    shape = MaterialTheme.shapes.large,
    pressedShape = MaterialTheme.shapes.medium
  )
  // Container and content colours come from activeTabColors, replacing the filled tonal defaults.
  val colors = ButtonDefaults.filledTonalButtonColors(
    containerColor = tabColors.container,
    contentColor = tabColors.content
  )
  val padding = PaddingValues(
    horizontal = dims.buttonPaddingH,
    vertical = dims.buttonPaddingV
  )
  FilledTonalButton(
    onClick = onClick,
    shapes = shapes,
    // Stacked buttons already fill their row; otherwise keep the minimum touch height.
    modifier = (if (stacked) modifier else modifier.heightIn(min = dims.buttonMinHeight))
      .testTag(tag),
    enabled = enabled,
    colors = colors,
    contentPadding = padding
  ) {
    // The icon has no content description because the label beside or below it already names the
    // action. The same lambda serves both layouts.
    val glyph: @Composable () -> Unit = {
      Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.size(Dimens2.smallIcon)
      )
    }
    if (stacked) {
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dims.buttonPaddingH)
      ) {
        glyph()
        // A stacked label has the full row width and no line limit.
        Text(text = label, style = MaterialTheme.typography.labelLarge)
      }
    } else {
      Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(dims.labelGap)
      ) {
        glyph()
        // In the side-by-side layout the label is held to one centered line with an ellipsis, so a
        // long localized label cannot wrap into extra lines.
        Text(
          text = label,
          modifier = Modifier.padding(horizontal = dims.labelPadding),
          textAlign = TextAlign.Center,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = MaterialTheme.typography.labelLarge
        )
      }
    }
  }
}
