package com.bravitro.engine.client.mirror

import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.RpcTransport
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class MirrorClient(
  private val netClient: AccountStateStore,
  private val storage: ProjectFolderBinding,
  private val workspaceId: String,
  private val messages: StringResolver,
) {
  private companion object

  private class MirrorStateException(message: String) : IllegalStateException(message)
  private class MirrorMismatchException(
    message: String,
    val offsetMismatch: Boolean = false,
    val hashMismatch: Boolean = false,
  ) : IllegalStateException(message)

  private suspend fun pullFiles(sessionId: String, paths: List<String>): Map<String, ByteArray> {
    /**
     * An empty request returns at once, with no network call.
     */
    if (paths.isEmpty()) return emptyMap()
    // Without archive support, files are fetched one by one.
    if (!ZipExtractor.isEnabled()) {
      return downloadFiles(sessionId, paths)
    }
    val response = httpClient().preparePost("/v1/sessions/$sessionId/mirror/pull") {
      contentType(ContentType.Application.Json)
      setBody(MirrorPullRequestBody(paths))
    }.execute()
    RpcTransport.checkResponse(response, netClient, "mirror pull")
    val zipBytes = response.body<ByteArray>()
    val extracted = mutableMapOf<String, ByteArray>()
    ZipExtractor.unzip(zipBytes).forEach { (relPath, bytes) ->
      currentCoroutineContext().ensureActive()
      val normalizedPath = ProjectPath.normalizeRelativePath(relPath)
      // Two archive entries that normalize to the same path would silently overwrite each other,
      // so a repeat is rejected instead.
      if (extracted.put(normalizedPath, bytes) != null) {
        throw IllegalStateException("Duplicate mirror download path: $normalizedPath")
      }
    }
    return extracted
  }

  private suspend fun downloadFiles(sessionId: String, paths: List<String>): Map<String, ByteArray> {
    // Caps the per-file request count to bound how many sequential downloads one call can issue.
    if (paths.size > 50_000) {
      throw IllegalArgumentException("Mirror download file limit exceeded")
    }
    val downloaded = mutableMapOf<String, ByteArray>()
    var downloadedTotal = 0L
    paths.forEach { path ->
      currentCoroutineContext().ensureActive()
      val normalizedPath = ProjectPath.normalizeRelativePath(path)
      // Checked before the request so a repeated path fails without spending a download.
      if (downloaded.containsKey(normalizedPath)) {
        throw IllegalStateException("Duplicate mirror download path: $normalizedPath")
      }
      val bytes = httpClient().prepareGet("/v1/sessions/$sessionId/mirror/download") {
        parameter("relPath", normalizedPath)
      }.execute { response ->
        RpcTransport.checkResponse(response, netClient, "mirror download")
        // The 256 MiB cap applies to the sum of all files in this call, not to each file; e.g.
        // after 200 MiB, the next file may take at most 56 MiB.
        val remaining = 268_435_456L - downloadedTotal
        val channel = response.bodyAsChannel()
        val chunks = ArrayList<ByteArray>()
        var received = 0L
        val buffer = ByteArray(65_536)
        // Reads the body in chunks until end of stream, keeping within the remaining total byte budget.
        while (true) {
          currentCoroutineContext().ensureActive()
          val read = channel.readAvailable(buffer, 0, buffer.size)
          if (read < 0) break
          // A zero read just means no data is available yet; only a negative count marks end of
          // stream.
          if (read == 0) continue
          received += read
          check(received <= remaining) { "Mirror download byte limit exceeded" }
          // The buffer is reused on every read, so each chunk must be copied to the exact length
          // read.
          chunks.add(buffer.copyOf(read))
        }
        // Safe to narrow to Int: received never exceeds the 256 MiB budget (268,435,456 bytes),
        // which fits in an Int.
        val result = ByteArray(received.toInt())
        var offset = 0
        for (chunk in chunks) {
          chunk.copyInto(result, offset)
          offset += chunk.size
        }
        result
      }
      downloadedTotal += bytes.size
      downloaded[normalizedPath] = bytes
    }
    return downloaded
  }

}
