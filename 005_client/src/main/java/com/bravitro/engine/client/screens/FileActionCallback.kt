package com.bravitro.engine.client.screens

/** Per-item action callback for the lazy files cascade. */
internal class FileActionCallback(
    private val controller: ProjectController,
    private val file: ProjectFileItem,
) : () -> Unit {
    /**
     * Opens the file captured at construction, not one chosen at call time.
     */
    override fun invoke() = openItem(controller, file)
}
