package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material3.ButtonDefaults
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

import com.bravitro.engine.api.image.ImageFileChecker
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.FileTypes
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.platform.prepareScratchFile
import com.bravitro.engine.client.screens.state.formatDateTime
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.activeControlColors
import com.bravitro.engine.client.theme.camera
import com.bravitro.engine.client.theme.files
import com.bravitro.engine.client.theme.isLargeTextLayout
import com.bravitro.engine.client.theme.photos

import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.ImageFormat
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.compressImage
import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker
import io.github.vinceglb.filekit.isDirectory
import io.github.vinceglb.filekit.list
import io.github.vinceglb.filekit.name
import io.github.vinceglb.filekit.startAccessingSecurityScopedResource
import io.github.vinceglb.filekit.stopAccessingSecurityScopedResource

import java.util.concurrent.CancellationException

import kotlin.text.CharCategory
import kotlin.text.Regex
import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val log = Logger.withTag("FilePicker")

/** Maximum folder recursion depth for [collectFiles]. */
private const val MAX_DEPTH = 6

/** Longest edge, in pixels, for a re-encoded image. */
private const val MAX_IMAGE_DIMENSION = 4096

/** JPEG quality for a re-encoded image. */
private const val MAX_IMAGE_QUALITY = 90

/**
 * A supported image up to this size is kept as it is; anything else with bytes is
 * re-encoded to JPEG.
 */
private const val MAX_IMAGE_BYTES = 12 * 1024 * 1024

/** Characters that are not allowed in a file name. */
private val UNSAFE_CHARS = Regex("[/\\\\*?\"<>|]")

/**
 * Opens the platform picker for [source], expands picked folders into their files
 * within [perMsg] and returns what could be read. If nothing could be expanded, every
 * picked entry is returned as an empty placeholder.
 *
 * @param includePhotos when true, the picker for [ImageSource.FILES] offers image
 *   types only. Ignored for the other sources.
 */
suspend fun pickFromSource(
    source: ImageSource,
    perMsg: FileLimitBand,
    includePhotos: Boolean = false,
): List<PickedFile> {
    val picked: List<PlatformFile> = when (source) {
        ImageSource.PHOTOS -> FileKit.openFilePicker(
            type = FileKitType.Image,
            mode = FileKitMode.Multiple(),
        ) ?: emptyList()
        ImageSource.CAMERA -> listOfNotNull(pickCameraImage())
        ImageSource.FILES -> {
            val type = when {
                includePhotos -> FileKitType.File(ImageFileChecker.imageExtensions())
                desktopMode() -> FileKitType.File(FileTypes.supportedExtensions().sorted())
                else -> FileKitType.File()
            }
            FileKit.openFilePicker(type, FileKitMode.Multiple()) ?: emptyList()
        }
    }
    log.i { "$source picker returned ${picked.size} entr(y/ies)" }
    // Photo and camera picks are all read as pictures; the Files picker reads documents too.
    val limiter = AttachmentLoader(perMsg, includePhotos = source != ImageSource.FILES)
    val files = withContext(Dispatchers.IO) {
        val out = mutableListOf<PickedFile>()
        picked.forEach { root ->
            val entries = try {
                try {
                    // Security-scoped entries must be opened before their bytes are read.
                    val accessed = root.startAccessingSecurityScopedResource()
                    try {
                        // The root starts with an empty parent path and depth 0, so [collectFiles]
                        // treats it as a directly picked entry.
                        collectFiles(root, "", 0, limiter)
                    } finally {
                        // Access is released only when the start call returned true. Releasing an
                        // entry that was never opened is not paired with a start.
                        if (accessed) root.stopAccessingSecurityScopedResource()
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so that a cancelled pick stops the whole walk
                    // instead of turning into a placeholder row for this entry.
                    if (e is CancellationException) throw e
                    log.w(e) { "could not access picked entry: ${root.name}" }
                    singleEntry(root.name)
                }
            } finally {
                // Platform hook for every picked entry, also when reading it failed.
                prepareScratchFile(source, root)
            }
            // Entries are appended in pick order, and each folder's files stay grouped under its
            // root.
            out += entries
        }
        out
    }
    limiter.logSkipSummary()
    log.i { "expanded to ${files.size} file(s): ${files.take(5).joinToString { it.name }}" }
    // Placeholders are built from the picked list, not the expanded one, so a cancelled or empty
    // pick still returns an empty list.
    return files.ifEmpty {
        // Nothing expanded: one empty placeholder per picked entry (a cancelled pick stays empty).
        picked.map { PickedFile(it.name, ByteArray(0)) }
    }
}

/**
 * Expands files handed over directly, without a picker, within [perMsg], using the
 * same [collectFiles] walk as [pickFromSource].
 */
suspend fun handOver(files: List<PlatformFile>, perMsg: FileLimitBand): List<PickedFile> {
    val limiter = AttachmentLoader(perMsg, includePhotos = false)
    val picked = withContext(Dispatchers.IO) {
        val out = mutableListOf<PickedFile>()
        files.forEach { root ->
            try {
                out += collectFiles(root, "", 0, limiter)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                log.w(e) { "could not read a handed-over file" }
                out += singleEntry(root.name)
            }
        }
        out
    }
    limiter.logSkipSummary()
    log.i { "handed over: ${files.size} entr(y/ies), ${picked.size} file(s)" }
    return picked
}

/**
 * Expands [entry] into the files to attach, folders recursively. An entry deeper than
 * [MAX_DEPTH], a package folder or an unreadable entry becomes a single placeholder row.
 */
suspend fun collectFiles(
    entry: PlatformFile,
    parentRel: String,
    depth: Int,
    limiter: AttachmentLoader,
): List<PickedFile> {
    // A relative path, not a bare name: two inner folders may each hold "a.txt".
    val rel = if (parentRel.isEmpty()) entry.name else "$parentRel/${entry.name}"
    return try {
        when {
            // The depth test comes before the folder test. A file or folder one level past
            // [MAX_DEPTH] becomes a DEPTH_LIMIT row. With a depth of 6, the root is 0 and a child
            // at depth 7 is cut off.
            depth > MAX_DEPTH -> singleEntry(rel, PickFailure.DEPTH_LIMIT)
            // A package folder (bundle) is not expanded.
            entry.isDirectory() && FileTypes.packageExtension(entry.name).isNotEmpty() ->
                singleEntry(rel, PickFailure.PACKAGE)
            // Children carry this entry's relative path, so a nested file reads like
            // "docs/sub/a.txt".
            entry.isDirectory() -> entry.list()
                // Hidden children (leading dot) are skipped.
                .filterNot { it.name.startsWith(".") }
                .flatMap { collectFiles(it, rel, depth + 1, limiter) }
            // Inside a folder only supported file types are kept; a directly picked
            // file always goes through.
            parentRel.isNotEmpty() && !FileTypes.isSupportedFile(entry.name) -> emptyList()
            else -> listOf(limiter.loadAttachment(entry, rel))
        }
    } catch (e: Exception) {
        // An unreadable or vanished file in the tree skips as one row, not a dead picker.
        if (e is CancellationException) throw e
        // The relative path is logged and used as the row name, so the user sees which nested
        // entry failed.
        log.w(e) { "could not read picked entry: $rel" }
        singleEntry(rel)
    }
}

/** One placeholder row for a single skipped entry. */
private fun singleEntry(name: String, failure: PickFailure = PickFailure.UNREADABLE) =
    listOf(PickedFile(name = name, bytes = ByteArray(0), failure = failure))

/**
 * Re-encodes [picked] to JPEG unless it is a supported image within [MAX_IMAGE_BYTES].
 * An entry with a failure or without bytes, and any encoding error, keeps the original.
 */
private suspend fun reencodeImage(picked: PickedFile): PickedFile {
    // An entry that already failed, or an empty placeholder, has nothing to encode and is passed
    // through untouched.
    if (picked.failure != null || picked.bytes.isEmpty()) return picked
    // Both conditions must hold to skip encoding. A large supported image is still re-encoded, and
    // so is a small unsupported one.
    if (ImageFileChecker.isSupportedImage(picked.name) && picked.bytes.size <= MAX_IMAGE_BYTES) return picked
    return try {
        val rehomed = FileKit.compressImage(
            picked.bytes,
            ImageFormat.JPEG,
            MAX_IMAGE_QUALITY,
            MAX_IMAGE_DIMENSION,
            MAX_IMAGE_DIMENSION,
        )
        log.i { "re-encoded ${picked.name} (${picked.bytes.size} B) to JPEG (${rehomed.size} B)" }
        // Only the last extension is replaced, so "scan.png" becomes "scan.jpg" and "a.b.tiff"
        // becomes "a.b.jpg". A name without a dot, like "notes", becomes "notes.jpg".
        PickedFile(name = "${picked.name.substringBeforeLast('.')}.jpg", bytes = rehomed)
    } catch (e: Exception) {
        // On a failed encode the original bytes and name are kept, so the entry is still attached.
        if (e is CancellationException) throw e
        log.w(e) { "[ATTACH] degraded: could not re-encode ${picked.name} (${picked.bytes.size} B), keeping the original" }
        picked
    }
}

/**
 * Builds a camera photo's name from the capture time, keeping the extension of
 * [suffix]. Colons become periods, other characters unsafe in a file name become '-'
 * and any whitespace becomes a plain space.
 */
fun formatCameraName(strings: StringResolver, instant: Instant, suffix: String): String {
    // A missing formatted time yields an empty stamp rather than null. Colons are swapped first
    // because ':' is not in UNSAFE_CHARS.
    val stamp = formatDateTime(instant, e = strings).orEmpty().replace(':', '.')
    // Narrow and non-breaking spaces from the date format are folded to ' ' so the name has only
    // plain spaces.
    val safe = stamp.replace(UNSAFE_CHARS, "-").map { if (it.isWhitespace() || it.category == CharCategory.SPACE_SEPARATOR) ' ' else it }.joinToString("")
    // Only the text after the last dot is kept: "IMG_1.jpeg" gives ".jpeg", and a suffix without a
    // dot adds no extension.
    val ext = suffix.substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" }
    // The trim removes spaces the template or an empty stamp leaves before the extension is added.
    return "${strings.format(UiText.CAMERA_PHOTO_NAME, safe).trim()}$ext"
}

/**
 * Photos / Camera / Files picker actions. [limits] is read at pick time.
 */
@Composable
fun AttachActions(
    onFilesPicked: (List<PickedFile>) -> Unit,
    launch: (suspend () -> Unit) -> Unit,
    limits: () -> FileLimitBand,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    val strings = LocalStringResolver.current
    val largeTextLayout = isLargeTextLayout()
    // Each click lambda is remembered on its inputs so the buttons do not get a new handler on
    // every recomposition.
    val actions: @Composable (Modifier) -> Unit = { each ->
        AttachAction(Icons.Outlined.photos, strings.resolve(if (cameraEnabled) UiText.ATTACH_PHOTOS else UiText.ATTACH_IMAGES), enabled, remember(strings, launch, limits, onFilesPicked) { { launchPick(launch, limits, onFilesPicked, strings, ImageSource.PHOTOS) } }, "engine.session.attach.photos", largeTextLayout, each)
        if (cameraEnabled) AttachAction(Icons.Outlined.camera, strings.resolve(UiText.ATTACH_CAMERA), enabled, remember(strings, launch, limits, onFilesPicked) { { launchPick(launch, limits, onFilesPicked, strings, ImageSource.CAMERA) } }, "engine.session.attach.camera", largeTextLayout, each)
        AttachAction(Icons.Outlined.files, strings.resolve(UiText.ATTACH_FILES), enabled, remember(strings, launch, limits, onFilesPicked) { { launchPick(launch, limits, onFilesPicked, strings, ImageSource.FILES) } }, "engine.session.attach.files", largeTextLayout, each)
    }
    val spacing = LocalSpacing.current
    // Large text stacks the buttons full width. Otherwise they share one row.
    if (largeTextLayout) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(spacing.gap),
        ) {
            actions(Modifier.fillMaxWidth())
        }
    } else {
        Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(spacing.gap)) {
            // Equal weights split the row evenly among the two or three buttons.
            actions(Modifier.weight(1f))
        }
    }
}

@Composable
private fun AttachAction(
    icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit,
    tag: String, stacked: Boolean, modifier: Modifier,
) {
    val colors = activeControlColors()
    val spacing = LocalSpacing.current
    FilledTonalButton(
        onClick = onClick,
        modifier = (if (stacked) modifier else modifier.heightIn(min = spacing.minHeight)).testTag(tag),
        enabled = enabled,
        shapes = ButtonDefaults.shapes(shape = MaterialTheme.shapes.large, pressedShape = MaterialTheme.shapes.medium),
        colors = ButtonDefaults.filledTonalButtonColors(containerColor = colors.container, contentColor = colors.onContainer),
        contentPadding = PaddingValues(horizontal = spacing.gap, vertical = spacing.inset),
    ) {
        val iconContent = @Composable {
            Icon(icon, contentDescription = null, modifier = Modifier.size(LayoutDimens.buttonHeight))
        }
        // Stacked buttons put the icon beside a full label. Row buttons put the icon above a
        // single-line label that ellipsizes when space is short.
        if (stacked) {
            Row(horizontalArrangement = Arrangement.spacedBy(spacing.gap), verticalAlignment = Alignment.CenterVertically) {
                iconContent()
                Text(label, style = MaterialTheme.typography.labelLarge)
            }
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(spacing.verticalGap)) {
                iconContent()
                Text(
                    text = label,
                    modifier = Modifier.padding(horizontal = spacing.horizontalInset),
                    textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 1,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/** Launches [pickFromSource] through [launch] and forwards a non-empty result. */
private fun launchPick(
    launch: (suspend () -> Unit) -> Unit, limits: () -> FileLimitBand,
    onFilesPicked: (List<PickedFile>) -> Unit, strings: StringResolver,
    source: ImageSource,
) {
    launch {
        // Camera shots are named after their capture time.
        val picked = pickFromSource(source, limits()).let { raw ->
            if (source != ImageSource.CAMERA) raw
            else raw.map { it.copy(name = formatCameraName(strings, Clock.System.now(), it.name)) }
        }
        // An empty result, such as a cancelled picker, is not forwarded.
        if (picked.isNotEmpty()) onFilesPicked(picked)
    }
}

/** The pickers' log and steps as the attachment loader and the project hub call them. */
internal object AttachmentLimiter {
    val log: Logger get() = com.bravitro.engine.client.screens.log

    suspend fun reencodeIfNeeded(picked: PickedFile): PickedFile = reencodeImage(picked)

    suspend fun pickFromSource(source: ImageSource, perMsg: FileLimitBand): List<PickedFile> =
        com.bravitro.engine.client.screens.pickFromSource(source, perMsg)

    suspend fun handOver(files: List<PlatformFile>, perMsg: FileLimitBand): List<PickedFile> =
        com.bravitro.engine.client.screens.handOver(files, perMsg)
}
