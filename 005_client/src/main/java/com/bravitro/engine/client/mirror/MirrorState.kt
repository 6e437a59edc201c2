package com.bravitro.engine.client.mirror

/** What setting up git over a project folder came to (see [GitRepository.setupRepository]). */
internal sealed interface MirrorState {
    data class Initialized(val staged: Int) : MirrorState
    data object AlreadyRepository : MirrorState
    data class Unsupported(val reason: String) : MirrorState
    data class Failed(val reason: String) : MirrorState
}
