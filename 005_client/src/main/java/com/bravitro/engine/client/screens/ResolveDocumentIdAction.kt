package com.bravitro.engine.client.screens

import com.bravitro.engine.client.storage.decodeText
import kotlinx.coroutines.CoroutineScope

/**
 * Resolves which document to open: the decoded [bytes] when they decode, otherwise the id returned
 * by the view model's document loader for its workspace.
 */
internal class ResolveDocumentIdAction(
    private val bytes: ByteArray?,
    private val viewModel: PreviewViewModel,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        val decoded = bytes?.let(::decodeText)
        // Null bytes, or bytes that fail to decode, fall through to the loader.
        if (decoded != null) return decoded

        // Only reached when no decoded id exists, so the loader runs just on that path.
        return viewModel.fetchBytes(viewModel.workspaceId)
    }
}
