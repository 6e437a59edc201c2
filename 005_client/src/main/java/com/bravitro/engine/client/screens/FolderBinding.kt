package com.bravitro.engine.client.screens

/**
 * Suspending action that lets the user pick a folder and routes the
 * success and failure callbacks to [ProjectDetailViewModel].
 */
internal class FolderBinding(private val viewModel: ProjectDetailViewModel) : suspend () -> Unit {
    override suspend fun invoke() {
        // The picker reports its outcome through these view model callbacks: the success one or
        // the failure one.
        pickFolder(
            viewModel::onBindFolder,
            viewModel::onFolderBindingFailed,
        )
    }
}
