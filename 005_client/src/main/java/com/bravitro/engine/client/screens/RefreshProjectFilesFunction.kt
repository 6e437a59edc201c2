package com.bravitro.engine.client.screens

/** Reference to [ChatViewModel.refreshProjectFiles] on a fixed receiver. */
internal class RefreshProjectFilesFunction(
    private val receiver: ChatViewModel,
) : () -> Unit {

    /**
     * Has no effect beyond the call itself, so each invoke triggers one refresh.
     */
    override fun invoke() {
        receiver.refreshProjectFiles()
    }
}
