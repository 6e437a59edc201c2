package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.platform.defaultDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Copies finished media results onto the device.
 *
 * Every keep runs under the single-flight [mutex] and is deduplicated per operation id. For
 * generations whose files are already on the device the server round trip is skipped.
 * The suspending dependencies are injected so the keeper is the single owner of that policy.
 */
class MediaResultKeeper(
    private val scope: CoroutineScope,
    private val projectFolder: suspend () -> String,
    private val fallbackFolder: suspend () -> String,
    private val pull: suspend (String, List<String>) -> Unit,
    private val finished: suspend (kind: SessionEventType, operationId: String) -> List<MediaArtifact>,
    private val owned: () -> Boolean,
    private val onKeeping: (Boolean) -> Unit,
    private val onFilesChanged: () -> Unit,
) {
    private companion object {
        const val MIRROR_CORRUPTION_MESSAGE = "kept media copy does not match its hash"
    }

    private val mutex = Mutex()
    private val inProgressKeys = HashSet<String>()
    private var activeJobs = 0

    // Per-wave counts, reported once the wave drains.
    private var pulledCount = 0
    private var alreadyOnDeviceCount = 0
    private var goneOnServerCount = 0
    private var failedCount = 0

    /**
     * Keep the result of a generation that just finished in this session (callbacks path).
     * The artifacts are passed along, so no on-device check runs before the copy.
     */
    fun onGenerationFinished(operationId: String, state: MediaGenerationState, artifacts: List<MediaArtifact>) {
        // Only completed generations with at least one artifact are kept.
        if (state != MediaGenerationState.COMPLETE || artifacts.isEmpty()) return
        keepArtifacts(operationId, null, MediaArtifactListLambda(artifacts))
    }

    /**
     * Keep results for the in-flight and freshly-completed generations in the job history.
     * One fetch via [finished] per generation.
     */
    fun keepFinishedJobs(jobs: List<MediaJobEntry>) {
        // Active jobs are included; with no artifact names yet, the on-device check is skipped and
        // the copy goes straight to the fetch.
        jobs
            .filter { it.state.active || (it.state == MediaGenerationState.COMPLETE && it.artifacts.isNotEmpty()) }
            .forEach { job ->
                val names = job.artifacts.takeIf { it.isNotEmpty() }
                keepArtifacts(job.operationId, names) { finished(job.kind, job.operationId) }
            }
    }

    /**
     * True when the project folder or, failing that, the fallback folder already holds every
     * named artifact.
     */
    private suspend fun hasKeptCopy(localNames: List<String>): Boolean {
        val client = MirrorClient2()
        // The project folder is checked first; the fallback folder is checked only when the
        // project folder does not hold every file.
        for (lookup in listOf(projectFolder, fallbackFolder)) {
            val folder = resolveNameSafely(lookup) ?: continue
            if (withContext(defaultDispatcher, AllItemsMatchLambda(localNames, client, folder))) {
                return true
            }
        }
        return false
    }

    private fun keepArtifacts(
        operationId: String,
        artifactNames: List<String>?,
        fetch: suspend () -> List<MediaArtifact>?,
    ) {
        // A duplicate operation id is dropped while its key is held. Keys are cleared only on
        // cancellation, a keep skipped while not owned, an empty fetch, or a non-gone failure, so
        // a successful or gone-on-server keep is never retried.
        if (operationId.isBlank() || !inProgressKeys.add(operationId)) return
        // Only the first keep of a wave reports keeping; later keeps join the same wave until
        // activeJobs drops back to zero.
        if (activeJobs++ == 0) onKeeping(true)
        scope.launch {
            try {
                // Single-flight: one keep runs at a time.
                mutex.withLock {
                    // Ownership is checked inside the lock, just before the keep runs, not when
                    // the keep was queued.
                    if (owned()) keepResult(operationId, artifactNames, fetch) else inProgressKeys.remove(operationId)
                }
            } finally {
                // The wave ends when the last launched keep finishes, whether it succeeded, failed
                // or was cancelled, so onKeeping(false) pairs with the onKeeping(true) of the
                // first keep.
                if (--activeJobs == 0) finishWave()
            }
        }
    }

    private suspend fun keepResult(
        operationId: String,
        artifactNames: List<String>?,
        fetch: suspend () -> List<MediaArtifact>?,
    ) {
        try {
            // Cheap path: nothing to fetch when every file is already on the device.
            if (artifactNames != null && hasKeptCopy(artifactNames)) {
                alreadyOnDeviceCount += artifactNames.size
                return
            }
            // A null or empty fetch clears the key so a later call can try this operation again.
            val artifacts = fetch()?.takeIf { it.isNotEmpty() } ?: run {
                inProgressKeys.remove(operationId)
                return
            }
            val result = syncArtifacts(
                artifacts, projectFolder, fallbackFolder, pull, MIRROR_CORRUPTION_MESSAGE
            )
            // Counts are per artifact, not per operation: three artifacts with any pulled add 3 to
            // pulledCount.
            if (result?.pulled == true) pulledCount += artifacts.size else alreadyOnDeviceCount += artifacts.size
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops, and its key is cleared so the same
            // operation can be kept again later.
            if (e is CancellationException) {
                inProgressKeys.remove(operationId)
                throw e
            }
            // A result that is gone on the server keeps its dedup key, so it is not requested
            // again.
            if (isMirrorMissing(e)) {
                goneOnServerCount++
            } else {
                failedCount++
                // Clear the dedup key so a later call can retry.
                inProgressKeys.remove(operationId)
            }
        }
    }

    private fun finishWave() {
        onKeeping(false)
        // Waves where everything was already on the device log nothing.
        if (pulledCount + goneOnServerCount + failedCount > 0) {
            Logger.withTag("MediaResultKeeper").i {
                "[RESULT-COPY] pulled=$pulledCount already_on_device=$alreadyOnDeviceCount gone_on_server=$goneOnServerCount failed=$failedCount"
            }
        }
        // Notify once per wave, only when files were pulled.
        if (pulledCount > 0) onFilesChanged()
        // The counters are reset after reporting so the next wave starts from zero.
        pulledCount = 0; alreadyOnDeviceCount = 0; goneOnServerCount = 0; failedCount = 0
    }

}
