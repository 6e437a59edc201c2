package com.bravitro.engine.client.columns

/** Client or server side, each with its id. */
enum class Side(val id: String) {
    /**
     * The ids are plain lowercase strings, kept apart from the enum names.
     */
    CLIENT("client"),
    SERVER("server"),
}
