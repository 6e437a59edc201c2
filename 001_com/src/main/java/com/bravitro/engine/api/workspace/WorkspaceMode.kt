package com.bravitro.engine.api.workspace

/**
 * How a workspace takes in a project folder: [DEFAULT] withholds the types it cannot import;
 * [Freeplay] lets every type through the type check and drops files that fail the compatibility
 * check instead (counted apart).
 */
enum class WorkspaceMode {
    DEFAULT,
    Freeplay,
}
