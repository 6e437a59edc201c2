package com.bravitro.engine.client.screens

import com.bravitro.engine.api.git.FileTreeNode as GitEntry
import com.bravitro.engine.api.artifacts.ArtifactPaths
import com.bravitro.engine.api.artifacts.DeliverableNames
import com.bravitro.engine.api.image.ImageSizing
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workspace.FilesNeeded
import com.bravitro.engine.api.workspace.SecretFileDetector
import com.bravitro.engine.client.mirror.GitMirrorSource
import com.bravitro.engine.client.mirror.MirrorClient2 as LocalFiles
import com.bravitro.engine.client.mirror.NameFilter
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.notice.BannerText
import com.bravitro.engine.client.notice.messageOf
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * When the run asks for files, send them once per request id and refresh the file view.
 */
internal fun ProjectSession.requestNeededFiles(needed: FilesNeeded, force: Boolean) {
    if (!isActive()) return
    // A forced request is sent even after its deadline; an unforced one is dropped once the
    // deadline has passed.
    if (!force && needed.deadlineEpochMs <= Clock.System.now().toEpochMilliseconds()) {
        // The deadline has already passed.
        return
    }
    val folder = getProjectPath() ?: return

    // Only the first request for an id acts on it.
    if (!pendingRequests.add(needed.requestId)) return

    scope.launch {
        try {
            getMirrorClient().resendNeededFiles(getSessionId(), folder, needed)
            // The file view is refreshed only when one has already been built; before that there
            // is nothing to update.
            if (state.value.projectFiles != null) {
                resync()
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            getLogger().w(failure) { "files asked for by the run could not be sent" }
        }
    }
}

/**
 * Apply a delete made on another device to the local folder, then refresh the file view.
 */
internal fun ProjectSession.onMirrorEvent(event: SessionEvent) {
    scope.launch {
        if (event.type == SessionEventType.MIRROR_DELETE) {
            val relPath = runCatching {
                // A missing or malformed message yields a null path, and the delete is skipped,
                // but the view is still refreshed below.
                Json.parseToJsonElement(event.message ?: "").jsonObject["relPath"]?.jsonPrimitive?.content
            }.getOrNull()
            val folder = getProjectPath()
            if (relPath != null && folder != null) {
                try {
                    if (getMirrorClient().deleteLocalIfPristine(getSessionId(), folder, relPath)) {
                        // Only the file name after the last slash is shown in the notice.
                        emit(messageOf(UiText.FILE_DELETED_ELSEWHERE, relPath.substringAfterLast('/')))
                    }
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (failure: Exception) {
                    getLogger().w(failure) { "could not apply a delete from another device: $relPath" }
                }
            }
        }
        if (state.value.projectFiles != null) {
            resync()
        }
    }
}

/**
 * The picture paths to read: synced local files plus pending paths that the file view
 * does not list yet, without a leading slash.
 */
internal fun ProjectSession.picturePathsToRead(): Set<String> {
    val current = state.value
    val files = current.projectFiles?.files.orEmpty()
    val syncedLocal = files.filter { it.local && it.status == UploadStatus.Uploaded }.map { it.path }
    // Pending and attached paths already in the file view are skipped here, so each path appears
    // once; toSet below also removes duplicates.
    val unlisted = (current.requestAttachments + current.attachedFiles).filter { path -> files.none { it.path == path } }
    return (syncedLocal + unlisted)
        .filter { ImageSizing.isAllowedExtension(it) }
        .map { it.trimStart('/') }
        .toSet()
}

/**
 * Mark pictures as being read; any that get no verdict within three minutes are cleared.
 */
internal fun ProjectSession.trackMaterialRead(paths: Set<String>) {
    val before = state.value.materialReads.reading
    state.update { markMaterialsPending(it, paths) }
    // Paths already pending before this call are not timed again, so repeated calls do not start
    // extra timers for the same picture.
    val added = state.value.materialReads.reading - before
    if (added.isEmpty()) return

    scope.launch {
        delay(180_000L)
        // Only paths added by this call are cleared, and only those still pending after the delay;
        // a path that got a verdict in the meantime is left alone.
        val timedOut = added intersect state.value.materialReads.reading
        if (timedOut.isNotEmpty()) {
            getLogger().w { "material_read: no verdict within 180 s for ${timedOut.size} picture(s); status cleared" }
            state.update {
                it.copy(materialReads = it.materialReads.copy(reading = it.materialReads.reading - timedOut))
            }
        }
    }
}

/**
 * Pull the files the mirror holds that are missing from the local folder.
 */
internal suspend fun ProjectSession.pullMissing(folder: String): MissingPullState {
    if (!fileMirror) return MissingPullState(0, null)
    if (getMirrorClient().getMirrorStatus(getSessionId()).mirrorState != "READY") return MissingPullState(0, null)
    val manifest = getMirrorClient().buildManifest(folder)
    val diff = getMirrorClient().requestMirrorDiff(getSessionId(), manifest.manifest)
    // Deliverables and ignored names are never pulled, even when the mirror has them.
    val missing = diff.onlyOnMirror.filter { !DeliverableNames.isDeliverableLocation(it) && !NameFilter.isExcluded(it) }
    if (missing.isEmpty()) return MissingPullState(0, manifest)
    val pulled = getMirrorClient().fetchFiles(getSessionId(), folder, missing)
    getLogger().i { "pulled $pulled file(s) missing locally for session ${getSessionId()}: ${missing.take(5)}" }
    // The manifest is returned only when nothing was pulled; once files arrive it no longer
    // matches the folder, so null makes callers rebuild it.
    return MissingPullState(pulled, if (pulled == 0) manifest else null)
}

/** Fetch, once per session, the files the mirror holds that are missing locally. */
internal fun ProjectSession.fetchMissingOnOpen() {
    if (missingFetchStarted || !isActive()) return
    // The flag is set before the launch and is never reset, so even a failed or skipped fetch is
    // not tried again in this session.
    missingFetchStarted = true
    scope.launch {
        try {
            if (state.value.blocksMissingFetch()) return@launch
            val folder = resolveProjectFolder()
            val fetched = pullMissing(folder).written
            if (fetched > 0) {
                emit(BannerText.WithCount(UiText.FILES_FETCHED_FROM_SERVER, fetched))
                resync()
            }
        } catch (cancelled: CancellationException) {
            // Rethrown so the scope can cancel the job; the general Exception catch below would
            // otherwise swallow cancellation.
            throw cancelled
        } catch (failure: Exception) {
            getLogger().w(failure) { "files missing locally could not be fetched on open for ${getSessionId()}" }
        }
    }
}

internal fun ProjectSession.pushSyncState() {
    syncIndicator?.show(state.value.syncSummary())
}

/**
 * Scan the project folder and the cloud mirror and build the file view from both.
 */
internal suspend fun ProjectSession.scanProjectFiles(): ProjectFileInventory {
    val previous = state.value.projectFiles
    val reader = LocalFiles()
    val entries = LinkedHashMap<String, Long?>()
    val warnings = ArrayList<String>()

    getProjectPath()?.let { folder ->
        try {
            val page = GitMirrorSource(reader).listFolder(folder)
            recordFileSizesAsync(entries, this, reader, folder, page.root)
            if (page.degradedReason != null) {
                // When the listing is cut short, the cursor string is added as a warning.
                page.degradedReason?.let { warnings.add(it) }
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            getLogger().w(failure) { "Could not list local project files" }
            warnings.add(strings.text(UiText.FILES_LOCAL_CHECK_FAILED))
            // Keep the last good local view rather than reporting an empty folder.
            previous?.files?.filter { it.local }?.forEach { entries[it.path] = it.sizeBytes }
        }
    }

    // The server mirror, asked over the diff endpoint; null when the check failed.
    val serverPaths: Set<String>? = if (!fileMirror) {
        emptySet()
    } else {
        try {
            // An empty manifest is sent, so onlyOnMirror holds every path the mirror has, not just
            // those missing locally.
            val diff = getMirrorClient().requestMirrorDiff(getSessionId(), emptyList())
            if (diff.mirrorState == "READY") {
                diff.onlyOnMirror.toSet()
            } else {
                // The warning is shown only when local files exist, since an empty folder with a
                // mirror that is not ready has nothing to report.
                if (entries.isNotEmpty()) {
                    warnings.add(strings.text(UiText.FILES_NOTHING_UPLOADED))
                }
                emptySet()
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            getLogger().w(failure) { "Could not list cloud project files" }
            warnings.add(strings.text(UiText.FILES_SERVER_CHECK_FAILED))
            null
        }
    }

    val plan = state.value.lastSeed
    val localPaths = entries.keys
    // Without a fresh cloud listing, the last known cloud view stands in.
    val cloudPaths: Collection<String> = serverPaths
        ?: previous?.files?.filter { it.cloud == true }?.map { it.path }.orEmpty()

    val files = (localPaths + cloudPaths).sorted().map { path ->
        val local = entries.containsKey(path)
        // Null here means the cloud check failed, which is not the same as false; a path kept only
        // from the previous cloud view keeps a null server flag.
        val onServer = serverPaths?.contains(path)
        ProjectFileAvailability(path, local, onServer, entries[path], statusFor(local, onServer, path, plan, strings))
    }
    return ProjectFileInventory(files, warnings)
}

/**
 * Add the size of every allowed file in a listing, descending into folders.
 */
private suspend fun recordFileSizesAsync(
    into: MutableMap<String, Long?>,
    session: ProjectSession,
    reader: LocalFiles,
    folder: String,
    entries: List<GitEntry>,
) {
    for (entry in entries) {
        when (entry) {
            // The listing kept the folder's files and its deliverables (GitMirrorSource); secrets and engine-owned
            // files are left out here, the ignore rules are not applied a second time.
            is GitEntry.File -> if (!SecretFileDetector.isSensitive(entry.path) && !ArtifactPaths.isEngineOwned(entry.path)) {
                // A file whose text cannot be read still gets an entry, with a null size, so it
                // stays listed as local.
                into[entry.path] = session.runCatching {
                    reader.readText(reader.joinPaths(folder, entry.path))?.sizeBytes
                }.getOrNull()
            }

            is GitEntry.Dir -> recordFileSizesAsync(into, session, reader, folder, entry.children)
        }
    }
}
