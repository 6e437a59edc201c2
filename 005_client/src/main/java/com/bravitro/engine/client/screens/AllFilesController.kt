package com.bravitro.engine.client.screens

import kotlinx.coroutines.flow.StateFlow

/**
 * The state holder behind the shared "All Files" screen.
 */
@LeafApi
public interface AllFilesController {
    /**
     * Current screen state as a StateFlow, which always holds a value, so a collector gets the
     * latest state immediately.
     */
    public val state: StateFlow<ScreenState>

    /** Re-fetch the current folder listing. */
    public fun refresh()

    /** Clear the selection. */
    public fun clearSelection()

    /** Navigate into the folder [prefix]. */
    public fun selectFolder(prefix: String)

    /** Open the given entry. */
    public fun openEntry(entry: AllFilesEntry)

    /** Open the given entry as a file. */
    public fun openFile(entry: AllFilesEntry)
}
