package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

public object GitTracker {
    /**
     * Initializes `git` over [path] in the background on [scope] and logs the
     * outcome, invoking [onDone] only when a new repository was set up.
     * No-op when [enabled] is false or `GitRepository.isEnabled` is false.
     */
    public fun track(
        scope: CoroutineScope,
        path: String,
        enabled: Boolean,
        logger: Logger,
        onDone: () -> Unit = {},
    ) {
        // Returns before launching, so nothing runs on the scope when disabled.
        if (!enabled || !GitRepository.isEnabled) return
        scope.launch {
            // Runs on the IO dispatcher inside setupRepository, so the caller's scope can be any
            // dispatcher.
            when (val result = GitRepository.setupRepository(path)) {
                is MirrorState.Initialized -> {
                    logger.i { "git: tracking '$path' — ${result.staged} file(s) staged" }
                    // Called only after a fresh init with files staged; an existing repository stays
                    // silent and skips this.
                    onDone()
                }
                is MirrorState.AlreadyRepository -> Unit
                is MirrorState.Unsupported -> logger.d { "git: not set up for '$path' — ${result.reason}" }
                is MirrorState.Failed -> logger.w { "git: could not track '$path' — ${result.reason}" }
            }
        }
    }
}
